/*
 * Loads a title page once, when its orbit container starts. It waits for TitleCache to refresh,
 * looks up the configured title and fetches that title's issues. It then replaces the state in a
 * single reduce, so the UI sees either the empty initial state or the complete loaded one. If the
 * title is not in the cache, the state stays at its initial value. A refused issue picks
 * access-denied kind 0 when no user token is held and 1 otherwise, and side effects reach the UI
 * only through show.
 */
package se.synenia.media.reader.screens.titlepage

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.rx3.awaitFirst
import kotlinx.coroutines.suspendCancellableCoroutine
import org.orbitmvi.orbit.ContainerHost
import org.orbitmvi.orbit.container
import org.orbitmvi.orbit.syntax.IntentContext
import se.synenia.media.reader.database.TitleCache
import se.synenia.media.reader.screens.archive.models.ArchiveItemData
import se.synenia.media.reader.titlemanager.TitleManager
import se.synenia.media.reader.usermanager.UserManager
import se.synenia.prenly.domain.configuration.model.TitlePageConfiguration
import se.synenia.prenly.domain.model.IssueIdentifier
import se.synenia.prenly.domain.model.Repository
import se.synenia.prenly.domain.model.Title
import unnamed.IssueAccessContext
import kotlin.coroutines.resume

/**
 * A title's page: the title (from TitleCache), whether it is a favourite (TitleManager) and its
 * newest issue (from the content API), loaded by PageLoadAction. An issue the user may not read
 * runs IssueAccessDeniedRunnable: log in when logged out, else the subscription notice.
 */
class TitlePageViewModel(
    private val configuration: TitlePageConfiguration,
    private val repository: Repository,
    private val titleManager: TitleManager,
    private val userManager: UserManager,
) : ViewModel(), ContainerHost<TitlePageState, TitlePageSideEffect> {

    /**
     * Runs in viewModelScope, so the load is cancelled with the view model.
     */
    override val container = viewModelScope.container<TitlePageState, TitlePageSideEffect>(TitlePageState()) {
        // The arguments of TitleCache.update's callback are ignored: the title is read from the
        // cache only once the update reports back. A null result leaves the block without
        // reducing.
        val title = suspendCancellableCoroutine<Title?> { done -> TitleCache.update(false) { _, _ -> done.resume(TitleCache.getTitle(configuration.titleId)) } }
            ?: return@container
        // Asks for this title's issues only. A failed result or an empty list leaves archiveItem
        // null; otherwise the first issue is wrapped as an ArchiveItemData.
        val issues = repository.getIssues(listOf(title.id)).awaitFirst()
        val archiveItem = if (issues.indicatesSuccess()) issues.data.firstOrNull()?.let(::ArchiveItemData) else null
        // The cast lets reduce run PageLoadAction as its reducer; the new state is whatever that
        // block returns.
        @Suppress("UNCHECKED_CAST")
        reduce(PageLoadAction(this@TitlePageViewModel, title, titleManager.favoriteTitles(), archiveItem, configuration)
            as IntentContext<TitlePageState>.() -> TitlePageState)
    }

    /** Called when opening the issue was refused. */
    fun onIssueAccessDenied(issue: IssueIdentifier) =
        IssueAccessDeniedRunnable(IssueAccessContext(this, issue), if (userManager.userToken == null) 0 else 1).run()

    /**
     * Posts the effect from an orbit intent, so it reaches whatever collects the container's side
     * effects.
     */
    fun show(effect: TitlePageSideEffect) = intent { postSideEffect(effect) }
}

/** The title (null while loading), whether it is a favourite, and its newest issue. */
data class TitlePageState(val title: Title? = null, val isFavorite: Boolean = false, val latestIssue: ArchiveItemData? = null)

/**
 * Both effects carry the issue the user tried to open.
 */
sealed class TitlePageSideEffect {
    data class OpenLogin(val issue: IssueIdentifier) : TitlePageSideEffect()

    data class ShowSubscriptionRequired(val issue: IssueIdentifier) : TitlePageSideEffect()
}
