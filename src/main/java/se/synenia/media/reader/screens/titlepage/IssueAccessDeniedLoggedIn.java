/*
 * Posts ShowSubscriptionRequired for the context's issue through the view model's show, as a
 * one-off side effect.
 */
package se.synenia.media.reader.screens.titlepage;

import unnamed.IssueAccessContext;

/** Access denied while logged in: the issue needs a subscription. */
final class IssueAccessDeniedLoggedIn {
    static void execute(IssueAccessContext context) {
        context.getViewModel().show(new TitlePageSideEffect.ShowSubscriptionRequired(context.getIssue()));
    }
}
