/*
 * Posts OpenLogin for the context's issue through the view model's show, as a one-off side effect.
 */
package se.synenia.media.reader.screens.titlepage;

import unnamed.IssueAccessContext;

/** Access denied while logged out: the user is asked to log in. */
final class IssueAccessDeniedLoggedOut {
    static void execute(IssueAccessContext context) {
        context.getViewModel().show(new TitlePageSideEffect.OpenLogin(context.getIssue()));
    }
}
