/*
 * Two skip actions for the media player, each run as a coroutine. Kinds 0 and 2 behave the same:
 * they skip backward and launch a MediaPlayerTask of kind 0. Kind 1 and any other kind skip
 * forward with task kind 1. The controller's canSkip check decides whether anything is launched,
 * and the returned Boolean reports that.
 */
package unnamed;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

public final class PlayerSkipLambda extends Lambda implements Function0 {
    public final /* synthetic */ int kind;
    public final CoroutineScope coroutineScope;
    public final MediaPlayerController mediaPlayerController;

    public PlayerSkipLambda(MediaPlayerController controller, CoroutineScope scope, int kind) {
        super(0);
        this.kind = kind;
        this.mediaPlayerController = controller;
        this.coroutineScope = scope;
    }

    @Override
    public final Object invoke() {
        // started stays true only when the controller allows the skip and the task is launched.
        boolean started = true;
        switch (this.kind) {
            case 0:
                if (!this.mediaPlayerController.canSkipBackward()) {
                    started = false;
                } else {
                    // launch returns at once. The true result therefore means the task was
                    // started, not that the skip finished.
                    BuildersKt.launch(this.coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new MediaPlayerTask(this.mediaPlayerController, 0));
                }
                return Boolean.valueOf(started);
            case 1:
                if (!this.mediaPlayerController.canSkipForward()) {
                    started = false;
                } else {
                    BuildersKt.launch(this.coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new MediaPlayerTask(this.mediaPlayerController, 1));
                }
                return Boolean.valueOf(started);
            case 2:
                // Same as case 0: a backward check followed by task kind 0.
                if (!this.mediaPlayerController.canSkipBackward()) {
                    started = false;
                } else {
                    BuildersKt.launch(this.coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new MediaPlayerTask(this.mediaPlayerController, 0));
                }
                return Boolean.valueOf(started);
            default:
                // Same as case 1: a forward check followed by task kind 1.
                if (!this.mediaPlayerController.canSkipForward()) {
                    started = false;
                } else {
                    BuildersKt.launch(this.coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new MediaPlayerTask(this.mediaPlayerController, 1));
                }
                return Boolean.valueOf(started);
        }
    }
}
