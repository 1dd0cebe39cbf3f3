/*
 * Runnable that acts on a ReplicaPageView when run, for example after being posted to a handler.
 * Kind 0 invalidates the view. Any other kind runs the view's posted update.
 */
package unnamed;

import se.synenia.media.reader.replica.ReplicaPageView;

public final class ReplicaPageViewRunnable implements Runnable {
    public final /* synthetic */ int kind;
    public final ReplicaPageView view;

    public ReplicaPageViewRunnable(ReplicaPageView replicaPageView, int kind) {
        this.kind = kind;
        this.view = replicaPageView;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.view.invalidate();
                return;
            default:
                ReplicaPageView.runPostedUpdate(this.view);
                return;
        }
    }
}
