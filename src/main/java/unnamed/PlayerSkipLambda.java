package unnamed;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

/**
 * Skip action for the media player. Kinds 0 and 2 skip backward with task kind 0; kind 1 and the
 * rest skip forward with task kind 1.
 */
public final class PlayerSkipLambda extends Lambda implements Function0 {
    public final /* synthetic */ int kind;
    public final /* synthetic */ CoroutineScope $coroutineScope;
    public final /* synthetic */ MediaPlayerController $mediaPlayerController;

    public PlayerSkipLambda(MediaPlayerController controller, CoroutineScope scope, int i) {
        super(0);
        this.kind = i;
        this.$mediaPlayerController = controller;
        this.$coroutineScope = scope;
    }

    @Override
    public final Object invoke() {
        // True means the controller allowed the skip and the task was launched on the captured
        // scope. The launch is not awaited, so true does not mean the skip has finished.
        boolean started = true;
        int i = 0;
        switch (this.kind) {
            case 0:
                if (!this.$mediaPlayerController.canSkipBackward()) {
                    started = false;
                } else {
                    MediaPlayerController controller = this.$mediaPlayerController;
                    CoroutineScope scope = this.$coroutineScope;
                    // i is still 0 here, so this uses the same task kind as case 2.
                    BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new MediaPlayerTask(controller, null, i));
                }
                return Boolean.valueOf(started);
            case 1:
                if (!this.$mediaPlayerController.canSkipForward()) {
                    started = false;
                } else {
                    MediaPlayerController controller2 = this.$mediaPlayerController;
                    CoroutineScope scope2 = this.$coroutineScope;
                    BuildersKt.launch(scope2, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new MediaPlayerTask(controller2, null, 1));
                }
                return Boolean.valueOf(started);
            case 2:
                if (!this.$mediaPlayerController.canSkipBackward()) {
                    started = false;
                } else {
                    MediaPlayerController controller3 = this.$mediaPlayerController;
                    CoroutineScope scope3 = this.$coroutineScope;
                    BuildersKt.launch(scope3, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new MediaPlayerTask(controller3, null, i));
                }
                return Boolean.valueOf(started);
            default:
                if (!this.$mediaPlayerController.canSkipForward()) {
                    started = false;
                } else {
                    MediaPlayerController controller4 = this.$mediaPlayerController;
                    CoroutineScope scope4 = this.$coroutineScope;
                    BuildersKt.launch(scope4, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new MediaPlayerTask(controller4, null, 1));
                }
                return Boolean.valueOf(started);
        }
    }
}
