/*
 * Serves issue lists for the start page components from the domain repository and tracks the
 * download state of each issue. Every query fetches the titles' issues again through issues and
 * then filters them in memory, keeping the order that the domain repository returns. Downloads
 * store the fetched issue in a concurrent map and publish their state through a StateFlow. That
 * map has an entry only for issues that are downloading or downloaded; removing the entry is how
 * an issue becomes not downloaded again.
 */
package se.synenia.media.reader.repository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.rx3.awaitFirst
import org.joda.time.LocalDate
import se.synenia.media.reader.issuemanager.IssueManager
import se.synenia.prenly.domain.model.Duration
import se.synenia.prenly.domain.model.Issue
import se.synenia.prenly.domain.model.IssueIdentifier
import se.synenia.prenly.domain.model.IssueInfo
import se.synenia.prenly.domain.model.Repository
import java.util.concurrent.ConcurrentHashMap

/**
 * The titles' publications from the content API, and the issues downloaded to the device (kept
 * in memory). Publication dates are yyyy-MM-dd; days are counted back from today.
 */
class PublicationRepository(private val repository: Repository) {

    data class DownloadProgress(val downloadStatus: IssueManager.DownloadStatus)

    /**
     * Each update replaces the whole immutable map, so collectors see a consistent snapshot.
     * Setting an issue to the status it already has emits nothing.
     */
    private val downloads = MutableStateFlow<Map<IssueIdentifier, DownloadProgress>>(emptyMap())
    private val downloadedIssues = ConcurrentHashMap<IssueIdentifier, Issue>()

    /** The download state of every issue downloaded or downloading; others are not downloaded. */
    val downloadStatusesFlow: StateFlow<Map<IssueIdentifier, DownloadProgress>> = downloads

    /** The titles' issues, newest first, from startIndex on, at most limit. */
    suspend fun issuesForCarousel(titleIds: List<Int>, startIndex: Int, limit: Int): List<IssueInfo> =
        issues(titleIds).drop(startIndex).take(limit)

    /**
     * The titles' issues of numberOfDays days ending startDay days back, at most
     * countIssuesPerTitle of each title (0 for all).
     */
    suspend fun loadCarouselIssuesForDays(titleIds: List<Int>, numberOfDays: Int, startDay: Int, countIssuesPerTitle: Int): List<IssueInfo> {
        // With startDay 0 and numberOfDays 7, the window runs from six days ago through today,
        // because the lower bound is exclusive.
        val last = LocalDate.now().minusDays(startDay)
        val first = last.minusDays(numberOfDays)
        // Issues with no publication date are left out, and a date that is not an ISO date makes
        // parse throw.
        val inWindow = issues(titleIds).filter { it.date()?.let { date -> date > first && date <= last } == true }
        if (countIssuesPerTitle == 0) return inWindow
        // groupBy keeps each title's issues in their original order, so take keeps the first N for
        // each title. countIssuesPerTitle must not be negative, because take rejects negative
        // counts.
        val counted = inWindow.groupBy { it.titleId }.values.flatMap { it.take(countIssuesPerTitle) }
        // Filtering inWindow again restores the mixed order across titles: with A1, B1, A2, B2, A3
        // and a count of 2, the result is A1, B1, A2, B2.
        return inWindow.filter { it in counted }
    }

    /** For each duration, the title's last issue published on or before that long ago. */
    suspend fun loadPublicationsForHistoricComponent(titleId: Int, durations: List<Duration>): List<IssueInfo> {
        val issues = issues(listOf(titleId))
        return durations.mapNotNull { duration ->
            val day = LocalDate.now().minusYears(duration.years)
            // The first match in list order is taken, so this is the last issue on or before that
            // day only if the list is newest first. Durations with no match are dropped. distinct
            // removes an issue that two durations both reached, for example 1 and 2 years when the
            // newest old issue is 3 years back.
            issues.firstOrNull { it.date()?.let { date -> date <= day } == true }
        }.distinct()
    }

    /** Downloads the issue; a failed download leaves it not downloaded. */
    fun downloadPublication(issueIdentifier: IssueIdentifier) {
        // The status is set before subscribing so that observers see the download start even if
        // the result arrives at once.
        setStatus(issueIdentifier, IssueManager.DownloadStatus.DOWNLOAD_IN_PROGRESS)
        repository.getIssue(issueIdentifier).subscribe { result ->
            if (result.indicatesSuccess()) {
                downloadedIssues[issueIdentifier] = result.data
                setStatus(issueIdentifier, IssueManager.DownloadStatus.DOWNLOADED)
            } else {
                // Failure removes the entry, which is the same state as never downloaded.
                setStatus(issueIdentifier, null)
            }
        }
    }

    suspend fun deleteDownloadedPublication(issueIdentifier: IssueIdentifier) {
        downloadedIssues.remove(issueIdentifier)
        setStatus(issueIdentifier, null)
    }

    /** None when the content API can't be reached. */
    private suspend fun issues(titleIds: List<Int>): List<IssueInfo> =
        repository.getIssues(titleIds).awaitFirst().let { if (it.indicatesSuccess()) it.data else emptyList() }

    private fun IssueInfo.date() = publicationDate?.let { LocalDate.parse(it) }

    /**
     * update retries its lambda until no other writer has changed the map in between, so
     * concurrent calls for different issues do not lose entries.
     */
    private fun setStatus(issueIdentifier: IssueIdentifier, status: IssueManager.DownloadStatus?) = downloads.update {
        if (status == null) it - issueIdentifier else it + (issueIdentifier to DownloadProgress(status))
    }
}
