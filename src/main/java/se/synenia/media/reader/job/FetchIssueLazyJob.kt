/*
 * Holds only the callback interface for a lazy issue fetch; the private constructor prevents any
 * instances.
 */
package se.synenia.media.reader.job

import se.synenia.prenly.domain.model.Issue

/** Fetches an issue's contents without downloading the issue. */
class FetchIssueLazyJob private constructor() {
    interface Callback {
        fun onFail()

        fun onIssueReady(issue: Issue)

        /** The fetch starts again. */
        fun restart()
    }
}
