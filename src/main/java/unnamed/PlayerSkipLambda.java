package unnamed;

/**
 * Skip action for the media player. Kinds 0 and 2 skip backward with task kind 0; kind 1 and the
 * rest skip forward with task kind 1.
 */
public final class PlayerSkipLambda extends LambdaBase implements Callback0 {
    public final /* synthetic */ int kind;
    public final /* synthetic */ TaskScope $coroutineScope;
    public final /* synthetic */ MediaPlayerController $mediaPlayerController;

    public PlayerSkipLambda(MediaPlayerController controller, TaskScope scope, int i) {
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
                    TaskScope scope = this.$coroutineScope;
                    // i is still 0 here, so this uses the same task kind as case 2.
                    CoroutineLauncher.launch(scope, null, null, new MediaPlayerTask(controller, null, i), 3);
                }
                return Boolean.valueOf(started);
            case 1:
                if (!this.$mediaPlayerController.canSkipForward()) {
                    started = false;
                } else {
                    MediaPlayerController controller2 = this.$mediaPlayerController;
                    TaskScope scope2 = this.$coroutineScope;
                    CoroutineLauncher.launch(scope2, null, null, new MediaPlayerTask(controller2, null, 1), 3);
                }
                return Boolean.valueOf(started);
            case 2:
                if (!this.$mediaPlayerController.canSkipBackward()) {
                    started = false;
                } else {
                    MediaPlayerController controller3 = this.$mediaPlayerController;
                    TaskScope scope3 = this.$coroutineScope;
                    CoroutineLauncher.launch(scope3, null, null, new MediaPlayerTask(controller3, null, i), 3);
                }
                return Boolean.valueOf(started);
            default:
                if (!this.$mediaPlayerController.canSkipForward()) {
                    started = false;
                } else {
                    MediaPlayerController controller4 = this.$mediaPlayerController;
                    TaskScope scope4 = this.$coroutineScope;
                    CoroutineLauncher.launch(scope4, null, null, new MediaPlayerTask(controller4, null, 1), 3);
                }
                return Boolean.valueOf(started);
        }
    }
}
