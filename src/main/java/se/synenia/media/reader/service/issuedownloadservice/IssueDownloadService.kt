/*
 * Keeps a shared set of issues being opened and runs the fetch-then-open sequence. A caller builds
 * an Opener with forIssue, may set an article and a callback, and then calls open. The issue joins
 * the set, the repository answers on the main thread, and the issue leaves the set. On success the
 * callback hears of it before ReaderActivity starts. fetchIssueLazily is a separate path that only
 * reports the fetched issue to its callback and opens nothing.
 */
package se.synenia.media.reader.service.issuedownloadservice

import android.content.Context
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.BehaviorSubject
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import se.synenia.media.reader.activity.ReaderActivity
import se.synenia.media.reader.job.FetchIssueLazyJob
import se.synenia.prenly.domain.model.Issue
import se.synenia.prenly.domain.model.IssueIdentifier
import se.synenia.prenly.domain.model.Repository

/** An issue being opened, and the article it is opened at. */
data class OpeningIssue(val issueIdentifier: IssueIdentifier, val articleId: Int?)

/**
 * Fetches issues from the content API and opens them in the reader.
 */
object IssueDownloadService : KoinComponent {

    /**
     * Starts as an empty set, so new subscribers always get a value and value is non-null for the
     * read-then-write in open.
     */
    private val opening = BehaviorSubject.createDefault(emptySet<OpeningIssue>())

    /** The issues being opened; emits the current set on subscription. */
    val issueOpenInProgressFlow: Observable<Set<OpeningIssue>> = opening.hide()

    /** Fetches the issue's contents; the callback is told on the thread the answer comes on. */
    fun fetchIssueLazily(issueIdentifier: IssueIdentifier, callback: FetchIssueLazyJob.Callback) {
        // A successful result hands its data to onIssueReady; any other result calls onFail with
        // no detail.
        get<Repository>().getIssue(issueIdentifier).subscribe { result ->
            if (result.indicatesSuccess()) callback.onIssueReady(result.data) else callback.onFail()
        }
    }

    /**
     * Opens the issue itself at part 1, with no main issue.
     */
    fun forIssue(issueIdentifier: IssueIdentifier) = Opener(null, issueIdentifier, 1)

    /** An issue, or an insert of the main issue, to open at a part. */
    fun forIssue(mainIssueIdentifier: IssueIdentifier?, issueIdentifier: IssueIdentifier, partId: Int) =
        Opener(mainIssueIdentifier, issueIdentifier, partId)

    interface BasicCallback {
        fun onIssueReady(issueIdentifier: IssueIdentifier, issue: Issue, partId: Int, articleId: Int, pageNumber: Int)

        fun onDownloadStarted()

        fun onDownloadProgress(downloadedBytes: Long, totalBytes: Long)

        fun hideProgressBar()

        fun onAccessDenied()
    }

    /**
     * A builder whose setters return the same Opener so calls chain. Without with, open still
     * fetches and starts the reader but reports to nobody.
     */
    class Opener(private val mainIssueIdentifier: IssueIdentifier?, private val issueIdentifier: IssueIdentifier, private val partId: Int) {
        /**
         * 0 means no article. setArticleId(12) records OpeningIssue(id, 12), while the default
         * records OpeningIssue(id, null), and the 0 itself is still passed to the reader.
         */
        private var articleId = 0
        private var callback: BasicCallback? = null

        fun setArticleId(articleId: Int) = apply { this.articleId = articleId }

        fun with(callback: BasicCallback) = apply { this.callback = callback }

        /**
         * Fetches the issue, then starts the reader at the part and article. The issue is listed as
         * opening until the answer comes; a failed fetch only hides the progress.
         */
        fun open() {
            val openingIssue = OpeningIssue(issueIdentifier, articleId.takeIf { it != 0 })
            // Added before the request, so observers see the issue as opening at once. The set
            // holds equal entries once, so two opens of the same issue and article share one
            // entry, and the first answer removes it.
            opening.onNext(opening.value!! + openingIssue)
            get<Repository>().getIssue(issueIdentifier).observeOn(AndroidSchedulers.mainThread()).subscribe { result ->
                opening.onNext(opening.value!! - openingIssue)
                if (result.indicatesSuccess()) {
                    // pageNumber is always 0 here, and the callback runs before the reader
                    // activity is started.
                    callback?.onIssueReady(issueIdentifier, result.data, partId, articleId, 0)
                    get<Context>().startActivity(ReaderActivity.intent(get(), issueIdentifier, mainIssueIdentifier, partId, articleId))
                } else {
                    callback?.hideProgressBar()
                }
            }
        }
    }
}
