/*
 * Builds the reader's launch intent from an issue identifier and ids and, on creation, writes the
 * extras it gets back into a single text view.
 */
package se.synenia.media.reader.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import se.synenia.prenly.domain.model.IssueIdentifier

/**
 * The reader, opened at an issue's part and article; it shows which.
 */
class ReaderActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            // Missing extras read as title 0, part 1 and article 0; a missing issue id prints as
            // null.
            text = intent.run {
                "Issue ${getStringExtra(ISSUE_ID)} of title ${getIntExtra(TITLE_ID, 0)}, part ${getIntExtra(PART_ID, 1)}, article ${getIntExtra(ARTICLE_ID, 0)}"
            }
        })
    }

    companion object {
        const val TITLE_ID = "title_id"
        const val ISSUE_ID = "issue_id"
        const val MAIN_ISSUE_ID = "main_issue_id"
        const val PART_ID = "part_id"
        const val ARTICLE_ID = "article_id"

        /**
         * NEW_TASK lets callers start it from a context that is not an activity, such as the
         * application.
         */
        fun intent(context: Context, issue: IssueIdentifier, mainIssue: IssueIdentifier?, partId: Int, articleId: Int) =
            Intent(context, ReaderActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(TITLE_ID, issue.titleId)
                .putExtra(ISSUE_ID, issue.issueId)
                .putExtra(MAIN_ISSUE_ID, mainIssue?.issueId)
                .putExtra(PART_ID, partId)
                .putExtra(ARTICLE_ID, articleId)
    }
}
