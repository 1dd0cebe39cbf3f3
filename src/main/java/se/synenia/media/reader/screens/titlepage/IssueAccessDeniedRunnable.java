/*
 * Dispatches a denied issue access for the held target: mode 0 runs IssueAccessDeniedLoggedOut,
 * and every other mode value runs IssueAccessDeniedLoggedIn.
 */
package se.synenia.media.reader.screens.titlepage;

import unnamed.IssueAccessContext;

public final class IssueAccessDeniedRunnable implements Runnable {
    public final int mode;
    public final IssueAccessContext target;

    public IssueAccessDeniedRunnable(IssueAccessContext target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                IssueAccessDeniedLoggedOut.execute(target);
                return;
            }
            default: {
                IssueAccessDeniedLoggedIn.execute(target);
                return;
            }
        }
    }
}
