/*
 * Presents one start-page articles component by combining the component's fetched articles, the
 * audio player state and the set of issues being opened into one UI state, published through a
 * StateFlow. The stream set up in init rebuilds the whole Success state whenever any of its
 * sources emits. The audio-status edits made by the click handlers therefore last only until that
 * stream emits again. The play and queue actions first get the issue through IssueSource, which
 * turns the download service's callbacks into an Observable, and then hand the articles to
 * PlayerStateHolder. Each kind of action keeps its own Disposable, which the next action of that
 * kind replaces and onCleared disposes.
 */
package se.synenia.media.reader.widget.startpage

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import se.synenia.media.reader.audio.PlayerStateHolder
import se.synenia.media.reader.audio.isArticleInTheQueue
import se.synenia.media.reader.audio.isPlayingSame
import se.synenia.media.reader.imageloader.IssueMediaThumbnail
import se.synenia.media.reader.job.FetchIssueLazyJob
import se.synenia.media.reader.service.issuedownloadservice.IssueDownloadService
import se.synenia.media.reader.service.issuedownloadservice.OpeningIssue
import se.synenia.media.reader.utils.ConfigurationRepositoryFactory
import se.synenia.media.reader.utils.RepositoryFactory
import se.synenia.media.reader.widget.startpage.ArticleItemData.AudioQueueStatus
import se.synenia.media.reader.widget.startpage.ArticleItemData.AudioStatus
import se.synenia.prenly.domain.model.Issue
import se.synenia.prenly.domain.model.IssueIdentifier
import se.synenia.prenly.domain.model.net.DataResult
import se.synenia.prenly.domain.model.startpage.ArticlesComponentData
import se.synenia.prenly.domain.model.startpage.ArticlesParams
import timber.log.Timber
import unnamed.PlayerState

class ArticlesComponentPresenter(val articleComponentParams: ArticlesParams, val componentId: Int) : StartPageComponentPresenter {
    private var articlesSubscription: Disposable? = null
    /**
     * Each action slot holds at most one running subscription: every handler disposes the previous
     * one before it starts a new one, so a second play click drops the first click's pending issue
     * fetch.
     */
    private var playIssueSubscription: Disposable? = null
    private var queueArticleSubscription: Disposable? = null
    private var queueAllArticlesSubscription: Disposable? = null

    /**
     * The repository is resolved lazily, on first use, which is the init block below.
     */
    private val configRepository by lazy { ConfigurationRepositoryFactory.repo }

    /**
     * The state stays Loading until the combined stream below emits for the first time.
     */
    private val _uiStateFlow: MutableStateFlow<ArticlesStartPageComponentUiState> = MutableStateFlow(
        ArticlesStartPageComponentUiState.Loading
    )

    val uiStateFlow: StateFlow<ArticlesStartPageComponentUiState> = _uiStateFlow

    /**
     * combineLatest emits only after every source has emitted once; the empty set given to the
     * opening-issue flow keeps that flow from holding back the first state. switchMap drops an
     * unfinished article request when a new config is applied, and false values from configApplied
     * are ignored.
     */
    init {
        // Articles are loaded on start and again each time the repository emits true
        articlesSubscription = Observable.combineLatest(
            configRepository.configApplied
                .hide()
                .startWithItem(true)
                .filter { it }
                .switchMap { RepositoryFactory.obtainRepo().getStartPageComponentArticles(componentId = componentId) },
            PlayerStateHolder.playerState,
            IssueDownloadService.issueOpenInProgressFlow.startWithItem(emptySet())
        )
            { articleResult: DataResult<ArticlesComponentData>,
              playerState: PlayerState,
              issuesCurrentlyBeingOpen: Set<OpeningIssue>,
              ->
                if (articleResult.indicatesSuccess()) {
                    // Every emission rebuilds the state with isQueueAllInProgress false and
                    // playAllStatus taken from the params, so any player or opening-issue change
                    // ends the InProgress state that queueAllArticles sets.
                    ArticlesStartPageComponentUiState.Success(
                        articleItemData = articleItemsMap(articleResult, playerState, issuesCurrentlyBeingOpen),
                        isQueueAllInProgress = false,
                        playAllStatus = isPlayAllEnabled(),
                        header = articleComponentParams.header,
                        headerTextColor = articleComponentParams.headerTextColor,
                        playAllButtonTextColor = articleComponentParams.playAllButtonTextColor,
                        description = articleComponentParams.description,
                        descriptionTextColor = articleComponentParams.descriptionTextColor,
                        backgroundColor = articleComponentParams.backgroundColor,
                        articleLabelTextColor = articleComponentParams.articleLabelTextColor,
                        articleBackgroundColor = articleComponentParams.articleBackgroundColor,
                        articleImageBackgroundColor = articleComponentParams.articleImageBackgroundColor,
                        articleHeadingTextColor = articleComponentParams.articleHeadingTextColor,
                        articleExcerptTextColor = articleComponentParams.articleExcerptTextColor,
                        playIconColor = articleComponentParams.playIconColor,
                        queueIconColor = articleComponentParams.queueIconColor,
                        showAudioPlayAndQueue = articleComponentParams.showAudioPlayAndQueue,
                    )
                } else {
                    // Any failed article result replaces the whole state, so articles already on
                    // screen are dropped.
                    ArticlesStartPageComponentUiState.Error
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Assigned on the main thread because of observeOn above.
                _uiStateFlow.value = it
            }
    }

    /**
     * Builds the article map keyed by article id; if two articles share an id, associateBy keeps
     * the later one.
     */
    private fun articleItemsMap(
        articleResult: DataResult<ArticlesComponentData>,
        playerState: PlayerState,
        issuesCurrentlyBeingOpen: Set<OpeningIssue>
    ) = articleResult.data.articles.map { startPageArticle ->
        val issueIdentifier = IssueIdentifier(startPageArticle.titleId, startPageArticle.issueId)
        // Queue membership and the playing check both match on issue id plus article id, so the
        // same article id in another issue does not count.
        val isArticleInAudioQueue = playerState.queue.isArticleInTheQueue(startPageArticle.issueId, startPageArticle.id)
        val isPlayingSameArticle = playerState.isPlayingSame(issueIdentifier.issueId, startPageArticle.id)
        ArticleItemData(
            articleId = startPageArticle.id,
            issueIdentifier = issueIdentifier,
            sectionName = startPageArticle.sectionName ?: "",
            pageNumber = startPageArticle.pageNumber,
            audioDuration = startPageArticle.audio?.duration,
            headline = startPageArticle.headline,
            excerpt = startPageArticle.excerpt,
            thumbnailImage = IssueMediaThumbnail(issueIdentifier, startPageArticle.thumbnail),
            hasAudio = startPageArticle.hasAudio,
            audioQueueStatus = if (startPageArticle.hasAudio) {
                // For example, an article with audio that is already queued gets Queued, and one
                // with audio that is not queued gets Available.
                if (isArticleInAudioQueue) {
                    AudioQueueStatus.Queued
                } else {
                    AudioQueueStatus.Available
                }
            } else {
                // Without audio the article is NotAvailable even if the player queue lists it.
                AudioQueueStatus.NotAvailable
            },
            isArticleBeingOpen = isArticleBeingOpen(startPageArticle.id.toInt(), issuesCurrentlyBeingOpen),
            audioStatus = if (!startPageArticle.hasAudio) {
                // Loading is never derived here; only the click handlers set it, and the next
                // emission replaces it with NotAvailable, Playing or Available.
                AudioStatus.NotAvailable
            } else if (isPlayingSameArticle) {
                AudioStatus.Playing
            } else {
                AudioStatus.Available
            },
            isPlayingSameArticle = isPlayingSameArticle,
            isAudioLoading = false,
            isArticleInAudioQueue = isArticleInAudioQueue
        )
    }.associateBy { it.articleId }

    /**
     * Each subscription creates a new IssueSource, and subscribeOn starts the fetch on the io
     * scheduler.
     */
    private fun ensureIssue(issueIdentifier: IssueIdentifier): Observable<IssueOpeningStatus> =
        Observable.create(IssueSource(issueIdentifier)).subscribeOn(Schedulers.io())

    /**
     * Only article ids are compared, so an opening issue whose article id matches marks the
     * article as being opened, whatever its issue is.
     */
    private fun isArticleBeingOpen(
        articleId: Int,
        issuesCurrentlyBeingOpen: Set<OpeningIssue>
    ): Boolean = if (issuesCurrentlyBeingOpen.isEmpty()) {
        false
    } else {
        issuesCurrentlyBeingOpen.firstOrNull {
            it.articleId == articleId
        } != null
    }

    /**
     * Depends only on the showAudioPlayAll flag and not on how many articles have audio.
     */
    private fun isPlayAllEnabled(): ArticlesStartPageComponentUiState.Success.PlayAllStatus = if (articleComponentParams.showAudioPlayAll) {
        ArticlesStartPageComponentUiState.Success.PlayAllStatus.Enabled
    } else {
        ArticlesStartPageComponentUiState.Success.PlayAllStatus.Disabled
    }

    /**
     * Turns FetchIssueLazyJob callbacks into an Observable of opening statuses for one issue.
     */
    private class IssueSource(private val issueIdentifier: IssueIdentifier)
        : ObservableOnSubscribe<IssueOpeningStatus>, FetchIssueLazyJob.Callback {
        /**
         * Set on subscribe; a callback that arrives while it is null is ignored through the safe
         * calls.
         */
        private var emitter: ObservableEmitter<IssueOpeningStatus>? = null

        private fun fetchIssue() {
            IssueDownloadService.fetchIssueLazily(issueIdentifier, this)
        }

        /**
         * Error is emitted without completing, so a waiting subscriber stays subscribed unless it
         * ends the stream itself.
         */
        override fun onFail() {
            emitter?.onNext(IssueOpeningStatus.Error)
        }

        /**
         * Success is the only status that completes the stream, which is what lets toList in
         * queueAllArticles finish.
         */
        override fun onIssueReady(issue: Issue) {
            emitter?.onNext(IssueOpeningStatus.Success(issue))
            emitter?.onComplete()
        }

        /**
         * The same callback is passed to the fetch again, so the new attempt reports to the same
         * emitter.
         */
        override fun restart() {
            emitter?.onNext(IssueOpeningStatus.Restarted)
            fetchIssue()
        }

        override fun subscribe(emitter: ObservableEmitter<IssueOpeningStatus>) {
            this.emitter = emitter
            fetchIssue()
        }
    }

    /**
     * Restarted can come before a final Success or Error, once for every restart of the fetch.
     */
    private sealed class IssueOpeningStatus {
        data class Success(val issue: Issue) : IssueOpeningStatus()
        object Error : IssueOpeningStatus()
        object Restarted : IssueOpeningStatus()
    }

    /**
     * Publishes only when the article exists and its status differs. The copy is made from the
     * given state, not from the current flow value, so a change published since that state was
     * read is replaced.
     */
    private fun setArticleAudioStatus(
        state: ArticlesStartPageComponentUiState.Success,
        articleId: Long,
        targetState: AudioStatus
    ) {
        if (state.articleItemData.containsKey(articleId)) {
            state.articleItemData[articleId]?.takeIf { it.audioStatus != targetState }?.run {
                    state.articleItemData.toMutableMap().apply {
                        put(articleId, this@run.copy(audioStatus = targetState))
                    }.also {
                        _uiStateFlow.value = state.copy(articleItemData = it)
                    }
            }
        }
    }

    /**
     * Returns null for Loading and Error, which lets callers skip work outside the Success state.
     */
    private fun ArticlesStartPageComponentUiState.successOrNull():
        ArticlesStartPageComponentUiState.Success? = this as? ArticlesStartPageComponentUiState.Success

    /**
     * Works like setArticleAudioStatus, but changes only the isAudioLoading flag.
     */
    private fun updateArticleAudioLoadingState(state: ArticlesStartPageComponentUiState.Success, articleId: Long, isAudioLoading: Boolean) {
        if (state.articleItemData.containsKey(articleId)) {
            state.articleItemData[articleId]?.takeIf { it.isAudioLoading != isAudioLoading }?.run {
                state.articleItemData.toMutableMap().apply {
                    put(articleId, this@run.copy(isAudioLoading = isAudioLoading))
                }.also {
                    _uiStateFlow.value = state.copy(articleItemData = it)
                }
            }
        }
    }

    /**
     * After this the UI flow keeps its last value, because nothing updates it any more.
     */
    override fun onCleared() {
        articlesSubscription?.dispose()
        articlesSubscription = null

        playIssueSubscription?.dispose()
        playIssueSubscription = null

        queueArticleSubscription?.dispose()
        queueArticleSubscription = null

        queueAllArticlesSubscription?.dispose()
        queueAllArticlesSubscription = null
    }

    /**
     * The article id is passed as Int to the download service's open builder.
     */
    fun openArticleClicked(issueIdentifier: IssueIdentifier, articleId: Long) {
        IssueDownloadService.forIssue(issueIdentifier).setArticleId(articleId.toInt()).open()
    }

    /**
     * Marks the article Loading first, before deciding whether to pause or play.
     */
    fun playArticleClicked(articleId: Long) {
        (uiStateFlow.value as? ArticlesStartPageComponentUiState.Success)?.run {
            val articleItemData: ArticleItemData = this.articleItemData[articleId] ?: run {
                Timber.w("Article not found")
                return
            }
            val identifier = articleItemData.issueIdentifier
            setArticleAudioStatus(this, articleId, AudioStatus.Loading)

            playIssueSubscription?.dispose()
            // The check uses the item read before the Loading update, so a Playing article is
            // paused and no issue is fetched.
            if (articleItemData.audioStatus == AudioStatus.Playing) {
                PlayerStateHolder.pause()
            } else {
                playIssueSubscription = ensureIssue(identifier)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        {
                            // Success starts playback but sets no status here; Playing shows up
                            // once the player state makes the combined stream emit again.
                            when (it) {
                                IssueOpeningStatus.Error -> {
                                    uiStateFlow.value.successOrNull()?.run {
                                        setArticleAudioStatus(this, articleId, AudioStatus.Available)
                                    }
                                }
                                is IssueOpeningStatus.Success -> {
                                    val issue = it.issue
                                    // The issue looks up article info by Int id; if it is missing,
                                    // the article stays Loading until the next emission.
                                    val articleInfo = issue.getArticleInfo(articleId.toInt())
                                    if (articleInfo != null) {
                                        PlayerStateHolder.startOrResume(issue, articleInfo.id, articleInfo.headline, null)
                                    } else {
                                        Timber.d("Article info missing")
                                    }
                                }
                                IssueOpeningStatus.Restarted -> {
                                    uiStateFlow.value.successOrNull()?.run {
                                        setArticleAudioStatus(this, articleId, AudioStatus.Loading)
                                    }
                                }
                            }
                        }, {
                            Timber.e(it, "Error")
                        }
                    )
            }
        } ?: Timber.w("Not in success state")
    }

    fun queueAllArticles() {
        (uiStateFlow.value as? ArticlesStartPageComponentUiState.Success)?.run {
            queueAllArticlesSubscription?.dispose()
            // Together with the next line, this marks the component busy before any issue is
            // fetched.
            _uiStateFlow.value = copy(isQueueAllInProgress = true)
            // The second copy is made from the value set on the line before, so both changes stay.
            _uiStateFlow.value = uiStateFlow.value.successOrNull()!!.copy(playAllStatus = ArticlesStartPageComponentUiState.Success.PlayAllStatus.InProgress)
            // Groups articles by issue so that each issue is fetched once; for example, two
            // articles from issue A and one from issue B give two entries and two fetches.
            val issueAndArticleList = uiStateFlow.value.successOrNull()
                ?.articleItemData
                ?.values
                ?.groupBy {
                    it.issueIdentifier.issueId
                }
                ?.entries
                ?: emptyList()
            // concatMap keeps the issue order and requests up to two entries ahead. An Error from
            // any issue is thrown in doOnNext and stops the whole batch, so nothing is queued.
            queueAllArticlesSubscription = Observable.fromIterable(issueAndArticleList)
                .concatMap({ entry ->
                    val issueIdentifier = entry.value[0].issueIdentifier
                    ensureIssue(issueIdentifier)
                        .map { Pair(it, entry.value) }
                }, 2)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { issueOpening ->
                    if (issueOpening.first is IssueOpeningStatus.Error) throw NoAccessToTheIssueException()
                }
                .toList()
                .subscribe(
                    { issueOpenings ->
                        issueOpenings
                            .filter { it.first is IssueOpeningStatus.Success }
                            .flatMapTo(mutableListOf()) { issueOpening ->
                                issueOpening.second.map { articleItemData ->
                                    PlayerStateHolder.QueueItemData(
                                        (issueOpening.first as IssueOpeningStatus.Success).issue,
                                        articleItemData.articleId.toInt(),
                                        articleItemData.headline
                                    )
                                }
                            }.let { PlayerStateHolder.playItemsBatch(it) }
                    }, {
                        // Both copies are made from the state read when queueAllArticles was
                        // called, so they also bring back that state's article map. The success
                        // path sets no flags; the next combined emission resets them.
                        _uiStateFlow.value = copy(isQueueAllInProgress = false)
                        _uiStateFlow.value = copy(playAllStatus = isPlayAllEnabled())

                        Timber.e(it, "Error")
                    }
                )
        }
    }

    /**
     * Works as a toggle: an article that is already queued is removed, and the method returns
     * without fetching its issue.
     */
    fun queueArticleClicked(articleId: Long) {
        (uiStateFlow.value as? ArticlesStartPageComponentUiState.Success)?.run {
            val articleItemData: ArticleItemData = this.articleItemData[articleId] ?: run {
                Timber.w("Article not found")
                return
            }
            val issueIdentifier = articleItemData.issueIdentifier
            queueArticleSubscription?.dispose()

            // The issue id must not be null here, because the !! throws on a null id.
            if (PlayerStateHolder.isArticleInAudioQueue(
                    articleItemData.articleId,
                    articleItemData.issueIdentifier.issueId!!
                )
            ) {
                PlayerStateHolder.removeItemFromQueueByArticleId(
                    articleItemData.articleId,
                    articleItemData.issueIdentifier.issueId!!
                )
                return
            }
            queueArticleSubscription = ensureIssue(issueIdentifier)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // Error is only logged, and the queue state is not changed.
                        when (it) {
                            IssueOpeningStatus.Error -> {
                                Timber.d(issueIdentifier.issueId)
                            }
                            is IssueOpeningStatus.Success -> {
                                // The issue must hold article info with a headline for this id;
                                // otherwise the !! calls throw inside the subscriber, and the
                                // error consumer below logs it.
                                it.issue.run {
                                    getArticleInfo(articleId.toInt()).let { articleInfo ->
                                        PlayerStateHolder.addItemToQueue(this, articleInfo!!.id, articleInfo.headline!!, null)
                                    }
                                }
                            }
                            // Marks the article Loading while the fetch restarts, as
                            // playArticleClicked does.
                            IssueOpeningStatus.Restarted -> {
                                _uiStateFlow.value.successOrNull()?.run {
                                    setArticleAudioStatus(this, articleId, AudioStatus.Loading)
                                }
                            }
                        }
                    }, {
                        Timber.e(it, "Error")
                    }
                )
        } ?: Timber.w("Not in success state")
    }
}
