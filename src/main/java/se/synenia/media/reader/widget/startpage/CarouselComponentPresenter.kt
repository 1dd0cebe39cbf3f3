/*
 * Builds the display model for one start-page carousel of issues from its optional configuration.
 * At construction it registers for update events, picks the component's title ids, then loads the
 * matching titles from the cache and the issues from the repository on the IO dispatcher. The
 * title ids are assigned synchronously before either load is launched, so the issue load sees the
 * final list. Five state flows (issues, download statuses, titles, delete dialog and items being
 * opened) are combined into uiStateFlow, so any change to one of them rebuilds the whole model.
 * Click handlers only update those flows or call the repository and download service; the model
 * follows from that.
 */
package se.synenia.media.reader.widget.startpage

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import se.synenia.media.reader.database.TitleCache
import se.synenia.media.reader.database.TitleListUpdatedEvent
import se.synenia.media.reader.event.IssueListsUpdatedEvent
import se.synenia.media.reader.R
import se.synenia.media.reader.issuemanager.IssueManager
import se.synenia.media.reader.repository.PublicationRepository
import se.synenia.media.reader.service.issuedownloadservice.IssueDownloadService
import se.synenia.media.reader.thread.EventBus
import se.synenia.media.reader.titlemanager.TitleManagerImpl
import se.synenia.media.reader.titlemanager.model.UserTitleSelection
import se.synenia.prenly.domain.model.Duration
import se.synenia.prenly.domain.model.InsertIssue
import se.synenia.prenly.domain.model.Issue
import se.synenia.prenly.domain.model.IssueIdentifier
import se.synenia.prenly.domain.model.IssueInfo
import se.synenia.prenly.domain.model.IssuePart
import se.synenia.prenly.domain.model.Title
import se.synenia.prenly.domain.model.startpage.CarouselStartPageComponentParams
import se.synenia.prenly.domain.model.startpage.IssueFilter
import timber.log.Timber
import unnamed.ColorValue

class CarouselComponentPresenter(
    private val params: CarouselStartPageComponentParams?,
    private val publicationRepository: PublicationRepository,
    private val presenterScope: CoroutineScope,
) : StartPageComponentPresenter {

    /**
     * Shared singleton; read only when choosing title ids.
     */
    private val titleManager = TitleManagerImpl.getInstance()
    /**
     * Written once by getComponentTitles before the loads start, then read by the loaders,
     * componentHeader and the event filter. Events do not recompute it.
     */
    private var componentTitleIds: List<Int> = listOf()
    /**
     * Items whose open request is still pending. Duplicates are allowed: clicking twice adds two
     * entries, and each callback removes only the first equal entry.
     */
    private val _currentlyOpeningItems = MutableStateFlow(listOf<CarouselComponentModel.Data.CarouselItem>())

    private val _carouselItemsFlow = MutableStateFlow<List<IssueInfo>>(listOf())
    /**
     * Titles keyed by title id. Ids the cache could not resolve are simply absent.
     */
    private val _carouselTitlesFlow = MutableStateFlow<Map<Int, Title>>(mapOf())

    private val _dialogStateFlow = MutableStateFlow<DialogState>(DialogState.Hidden)
    /**
     * Keeps only the status of each download and drops repeats. Byte-progress updates that leave
     * every status unchanged therefore do not rebuild the carousel.
     */
    private val downloadStatusesFlow = publicationRepository.downloadStatusesFlow
        .map { it.mapValues { (_, progress) -> progress.downloadStatus } }
        .distinctUntilChanged()

    /**
     * With null params every emission is Empty. Otherwise the items are rebuilt from scratch on
     * each change. The model starts as Loading with a placeholder and stops collecting upstream 2
     * ms after the last subscriber leaves.
     */
    val uiStateFlow: StateFlow<CarouselComponentModel> =
        combine(
            _carouselItemsFlow,
            downloadStatusesFlow,
            _carouselTitlesFlow,
            _dialogStateFlow,
            _currentlyOpeningItems,
        ) { carouselItems, downloadStatuses, titles, confirmDeleteDialogState, currentlyOpeningItems ->
            if (params == null) CarouselComponentModel.Empty else
                CarouselComponentModel.Data(
                    carouselItems = carouselItems(
                        issues = carouselItems,
                        params = params,
                        titles = titles,
                        downloadStatuses = downloadStatuses,
                        currentlyOpeningItems = currentlyOpeningItems,
                    ),
                    issueFilters = issueFilters(),
                    componentHeaderText = params.header ?: "",
                    componentHeaderTextColor = ColorValue(params.textColorHeader, null, R.color.startPageComponentHeaderTextDefault),
                    componentDescription = componentHeader(titles),
                    componentDescriptionBakstageText = params.description,
                    componentDescriptionTextColor = ColorValue(params.textColorDescription, null, R.color.startPageComponentDescriptionTextDefault),
                    carouselSizeEnum = params.sizeEnum,
                    backgroundColor = ColorValue(params.backgroundColor, null, android.R.color.transparent),
                    cellHeaderFormat = params.cellHeader,
                    cellHeaderTextColor = ColorValue(params.textColorCellHeader, null, R.color.startPageCarouselIssueHeaderTextDefault),
                    cellSubheaderFormat = params.cellSubheader,
                    cellSubheaderTextColor = ColorValue(params.textColorCellSubheader, null, R.color.startPageCarouselIssueSubheaderTextDefault),
                    cellTextBackgroundColor = params.textColorCell,
                    cellBackgroundColor = ColorValue(params.backgroundColorCell, null, R.color.startPageCarouselIssueBackgroundDefault),
                    currentlyRemovingItem = (confirmDeleteDialogState as? DialogState.Visible)?.issueIdentifier,
                )
        }.stateIn(
            presenterScope,
            SharingStarted.WhileSubscribed(2),
            CarouselComponentModel.Loading(placeHolderResource(params))
        )

    val presenterId = System.identityHashCode(this)

    /**
     * The order matters: getComponentTitles must set componentTitleIds before getCarouselItems
     * reads them.
     */
    init {
        registerOnEventBus()
        getComponentTitles()
        getCarouselItems()
    }

    /**
     * Maps the repository status to a button state only when the download button is enabled in
     * params. An issue missing from the map counts as not downloaded, so it shows
     * DownloadAvailable.
     */
    private fun carouselItemDownloadStatus(
        downloadStatuses: Map<IssueIdentifier, IssueManager.DownloadStatus>,
        issueIdentifier: IssueIdentifier,
    ): CarouselComponentModel.Data.CarouselItem.DownloadStatus {

        return if (params?.showIssueDownloadButton == true) {
            when (downloadStatuses[issueIdentifier]) {
                IssueManager.DownloadStatus.NOT_DOWNLOADED,
                null -> CarouselComponentModel.Data.CarouselItem.DownloadStatus.DownloadAvailable
                IssueManager.DownloadStatus.DOWNLOAD_IN_PROGRESS -> CarouselComponentModel.Data.CarouselItem.DownloadStatus.DownloadInProgress
                IssueManager.DownloadStatus.DOWNLOADED -> CarouselComponentModel.Data.CarouselItem.DownloadStatus.Downloaded
            }
        } else CarouselComponentModel.Data.CarouselItem.DownloadStatus.DownloadDisabled
    }

    /**
     * Insert issues get a download button only if their own title is visible in automatic
     * downloads. An unknown (null) title gives DownloadDisabled even when the button is enabled.
     */
    private fun insertIssueDownloadStatus(
        insertIssue: InsertIssue,
        title: Title?,
        downloadStatuses: Map<IssueIdentifier, IssueManager.DownloadStatus>,
    ): CarouselComponentModel.Data.CarouselItem.DownloadStatus {

        return if (title?.isVisibleInAutomaticDownloads == true) {
            carouselItemDownloadStatus(downloadStatuses, insertIssue.issueIdentifier)
        } else CarouselComponentModel.Data.CarouselItem.DownloadStatus.DownloadDisabled
    }

    /**
     * Builds an item for a whole issue, or for one of its parts when a part is given. In that case
     * the part's thumbnail and partId replace the issue's; the date label comes from the issue
     * name.
     */
    private fun toCarouselItem(
        publication: IssueInfo,
        title: Title?,
        part: IssuePart? = null,
        downloadStatuses: Map<IssueIdentifier, IssueManager.DownloadStatus>,
        displayLoading: Boolean,
    ): CarouselComponentModel.Data.CarouselItem {
        return CarouselComponentModel.Data.CarouselItem(
            publicationUid = publication.uid ?: "",
            date = publication.publicationDate,
            titleId = publication.titleId,
            thumbnail = if (part != null) part.thumbnail else publication.thumbnail,
            displayDate = publication.name,
            downloadStatus = carouselItemDownloadStatus(downloadStatuses, publication.identifier),
            titleName = title?.name ?: "",
            partId = part?.partId,
            isOpeningIssue = displayLoading
        )
    }

    /**
     * Builds an item for an insert. A missing insert date falls back to the main issue's date, and
     * the label is the main issue's name. The main issue's identifier is stored so opening the
     * insert goes through its main issue.
     */
    private fun toCarouselItem(
        publication: InsertIssue,
        title: Title?,
        mainPublication: IssueInfo,
        downloadStatuses: Map<IssueIdentifier, IssueManager.DownloadStatus>,
        displayLoading: Boolean,
    ): CarouselComponentModel.Data.CarouselItem {
        return CarouselComponentModel.Data.CarouselItem(
            publicationUid = publication.issueUid ?: "",
            date = publication.publicationDate ?: mainPublication.publicationDate,
            titleId = publication.titleId,
            thumbnail = publication.thumbnail,
            displayDate = mainPublication.name,
            downloadStatus = insertIssueDownloadStatus(publication, title, downloadStatuses),
            mainPublicationIdentifier = mainPublication.identifier,
            titleName = title?.name ?: "",
            isOpeningIssue = displayLoading
        )
    }

    /**
     * Flattens issues in their given order. Each issue yields its parts or itself, followed by its
     * inserts. For example, an issue with two parts and one insert, with both options on, gives
     * [part 1, part 2, insert]. With parts off it gives [issue, insert].
     */
    private fun carouselItems(
        issues: List<IssueInfo>,
        params: CarouselStartPageComponentParams,
        titles: Map<Int, Title>,
        downloadStatuses: Map<IssueIdentifier, IssueManager.DownloadStatus>,
        currentlyOpeningItems: List<CarouselComponentModel.Data.CarouselItem>,
    ): List<CarouselComponentModel.Data.CarouselItem> {
        val carouselItems = mutableListOf<CarouselComponentModel.Data.CarouselItem>()
        issues.forEach { issue ->
            val title = titles[issue.titleId]
            val issueContent = mutableListOf<CarouselComponentModel.Data.CarouselItem>()

            // Parts are used only when enabled for the title and the list is non-empty. Otherwise
            // the issue is shown as a single item.
            if (params.shouldAddParts(issue) && !issue.parts.isNullOrEmpty()) {
                issueContent.addAll(issue.parts?.map { part ->
                    val isOpening = currentlyOpeningItems.any { it.uid == issue.uid && it.partId == part?.partId }
                    toCarouselItem(issue, title, part, downloadStatuses, isOpening)
                } ?: emptyList())
            } else {
                val isOpening = currentlyOpeningItems.any { it.uid == issue.uid }
                issueContent.add(toCarouselItem(issue, title, downloadStatuses = downloadStatuses, displayLoading = isOpening))
            }
            if (params.showInsertsForTitle(issue.titleId)) {
                // Null inserts are skipped by mapNotNull. Each remaining insert uses its own title
                // for the name and download status.
                issueContent.addAll(issue.insertIssues.orEmpty().mapNotNull { insert ->
                    val insertTitle = insert?.let { titles[it.titleId] }
                    insert?.let {
                        val isOpening = currentlyOpeningItems.any { it.uid == insert.issueUid }
                        toCarouselItem(insert, insertTitle, issue, downloadStatuses, isOpening)
                    }
                })
            }
            carouselItems.addAll(issueContent)
        }
        return carouselItems
    }

    /**
     * The cache lookups run on IO. The whole map is published at once, so the header and item
     * titles fill in together.
     */
    private fun getComponentTitles() {
        componentTitleIds = getTitleIds()

        presenterScope.launch {
            val loadedTitles = withContext(Dispatchers.IO) {
                componentTitleIds
                    .mapNotNull {
                        TitleCache.getTitle(it)?.let { title ->
                            title.id to title
                        }
                    }
                    .toMap()
            }
            _carouselTitlesFlow.value = loadedTitles
        }
    }

    /**
     * The first matching rule wins. Favorites come first, then the user's preferred title, which
     * applies only when an actual title is selected. Next is the configured list; with none of
     * these the list is empty.
     */
    private fun getTitleIds(): List<Int> {
        val userPreferredTitle = titleManager.getUserTitle()
        return when {
            params?.useFavoriteTitles == true -> {
                titleManager.favoriteTitles().favoriteTitleIds
            }

            params?.useUserPreferredTitle == true && userPreferredTitle is UserTitleSelection.SelectedTitle -> {
                listOf(userPreferredTitle.titleId)
            }

            params?.titles != null -> {
                params.titles
            }

            else -> emptyList()
        }
    }

    /**
     * Picks one of three loading modes. The result replaces the previous list; it is not merged
     * with it. Reloads triggered by events go through here too.
     */
    private fun getCarouselItems() {
        presenterScope.launch {
            if (params != null) {
                withContext(Dispatchers.IO) {
                    val carouselItems = when {
                        // Historic mode wins whenever filters are configured, even an empty filter
                        // list.
                        isHistoricComponent() -> loadHistoricComponentIssues()
                        // Zero days means index-based paging from startIndex. Any other value
                        // loads by days counted from startDay.
                        params.numberOfDays == 0 -> {
                            // Without a configured limit, at most 30 issues are loaded
                            val limit = if (params.issueLimit != 0) params.issueLimit else 30
                            publicationRepository.issuesForCarousel(componentTitleIds, params.startIndex, limit)
                        }
                        else -> publicationRepository.loadCarouselIssuesForDays(componentTitleIds, params.numberOfDays, params.startDay, params.countIssuesPerTitle)
                    }
                    _carouselItemsFlow.value = carouselItems
                }
            } else {
                Timber.w("Carousel: no params, or no item to delete")
                _carouselItemsFlow.value = emptyList()
            }
        }
    }

    /**
     * Joins the names of loaded titles in componentTitleIds order and skips any id not yet loaded.
     * For ids [3, 7] with only 7 loaded as "B", the result is "B". Once both are loaded as "A" and
     * "B", it is "A, B". Before any load it is an empty string.
     */
    private fun componentHeader(componentTitles: Map<Int, Title>): String {
        val titleText = StringBuilder()
        for (titleId in componentTitleIds) {
            val title: Title? = componentTitles[titleId]
            if (title != null) {
                if (titleText.isNotEmpty()) {
                    titleText.append(", ")
                }
                titleText.append(title.name)
            }
        }

        return titleText.toString()
    }

    private fun CarouselStartPageComponentParams.shouldAddParts(publication: IssueInfo): Boolean {
        return showPartsForTitle(publication.titleId)
    }

    /**
     * Marks the item as opening so the model can show loading, then asks the download service to
     * open it. A missing part id defaults to 1.
     */
    fun componentItemClicked(carouselItem: CarouselComponentModel.Data.CarouselItem) {
        _currentlyOpeningItems.update { it + carouselItem }

        val mainPublicationIdentifier = carouselItem.mainPublicationIdentifier
        val issueIdentifier = carouselItem.issueIdentifier
        val partId: Int = carouselItem.partId ?: 1

        // Only the ready, hide-progress and access-denied callbacks clear the opening mark. Start
        // and progress callbacks leave it set.
        IssueDownloadService.forIssue(mainPublicationIdentifier, issueIdentifier, partId).with(object : IssueDownloadService.BasicCallback {
            override fun onIssueReady(
                issueIdentifier: IssueIdentifier,
                issue: Issue,
                partId: Int,
                articleId: Int,
                pageNumber: Int
            ) {
                _currentlyOpeningItems.update { it - carouselItem }
            }

            override fun onDownloadStarted() {}

            override fun onDownloadProgress(downloadedBytes: Long, totalBytes: Long) {}

            override fun hideProgressBar() {
                _currentlyOpeningItems.update { it - carouselItem }
            }

            override fun onAccessDenied() {
                _currentlyOpeningItems.update { it - carouselItem }
            }

        }).open()
    }

    /**
     * Hidden, or Visible for the issue whose delete is awaiting confirmation. Visible flows into
     * the model as currentlyRemovingItem.
     */
    interface DialogState {
        object Hidden : DialogState
        data class Visible(val issueIdentifier: IssueIdentifier) : DialogState
    }

    /**
     * Tapping an available download starts it. Tapping a downloaded item opens the delete
     * confirmation instead of deleting. In-progress and disabled items ignore the tap.
     */
    fun downloadItemClicked(carouselItem: CarouselComponentModel.Data.CarouselItem) {
        when (carouselItem.downloadStatus) {
            CarouselComponentModel.Data.CarouselItem.DownloadStatus.DownloadAvailable -> {
                publicationRepository.downloadPublication(carouselItem.issueIdentifier)
            }

            CarouselComponentModel.Data.CarouselItem.DownloadStatus.Downloaded -> {
                _dialogStateFlow.value = DialogState.Visible(carouselItem.issueIdentifier)
            }

            CarouselComponentModel.Data.CarouselItem.DownloadStatus.DownloadDisabled,
            CarouselComponentModel.Data.CarouselItem.DownloadStatus.DownloadInProgress,
                -> Unit

        }
    }

    /**
     * Reads the issue to delete back from the last emitted model. If that model is not Data, or no
     * removal is pending, nothing is deleted and only a warning is logged.
     */
    fun deleteItemConfirmed() {
        val currentIssue =
            (uiStateFlow.value as? CarouselComponentModel.Data)?.currentlyRemovingItem
        currentIssue?.let {
            removeDownloadedPublication(it)
        } ?: run {
            Timber.w("Carousel: no params, or no item to delete")
        }
    }

    fun confirmDeleteDialogDismissed() {
        _dialogStateFlow.value = DialogState.Hidden
    }

    /**
     * The dialog is hidden only after the delete call returns, so the pending item stays in the
     * model until then.
     */
    private fun removeDownloadedPublication(issueIdentifier: IssueIdentifier) {
        presenterScope.launch {
            publicationRepository.deleteDownloadedPublication(issueIdentifier)
            _dialogStateFlow.value = DialogState.Hidden
        }
    }

    private fun isHistoricComponent(): Boolean {
        return params?.issueFilters != null
    }

    private fun issueFilters(): List<IssueFilter> {
        return params?.issueFilters ?: emptyList()
    }

    /**
     * Uses only the first component title. Each filter amount becomes a duration in years; for
     * example, amounts [1, 5] become year(1) and year(5). Any exception yields an empty list
     * rather than failing the carousel.
     */
    private suspend fun loadHistoricComponentIssues(): List<IssueInfo> {
        val titleId = componentTitleIds.firstOrNull() ?: return emptyList()
        return try {
            val durations = issueFilters().map { Duration.year(it.amount) }

            publicationRepository.loadPublicationsForHistoricComponent(titleId, durations)
        } catch (ex: Exception) {
            Timber.e("Carousel: historic issues not loaded")
            emptyList()
        }
    }

    /**
     * Reloads only when the event names at least one of this component's titles. Updates for other
     * titles are ignored.
     */
    @Synchronized
    fun onEventMainThread(event: IssueListsUpdatedEvent) {
        val foundNewForComponent = event.titleIds.any { it in componentTitleIds }
        if (foundNewForComponent) {
            getCarouselItems()
        }
    }

    /**
     * Any title list update reloads the issues, but componentTitleIds and the loaded titles are
     * kept as they are.
     */
    @Synchronized
    fun onEventMainThread(event: TitleListUpdatedEvent?) {
        getCarouselItems()
    }

    /**
     * Stops event delivery. The flows themselves live as long as presenterScope.
     */
    override fun onCleared() {
        unregisterOnEventBus()
    }

    /**
     * The isRegistered check prevents registering the same presenter twice. A failure is logged,
     * not thrown, so construction still completes.
     */
    private fun registerOnEventBus() {
        try {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this)
            }
        } catch (e: Exception) {
            Timber.e("Carousel: EventBus registration failed")
        }
    }

    /**
     * Public so callers can detach early. Calling it again after the presenter is unregistered
     * does nothing because of the isRegistered check.
     */
    fun unregisterOnEventBus() {
        try {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this)
            }
        } catch (e: Exception) {
            Timber.e("Carousel: EventBus registration failed")
        }
    }
}

/**
 * Gives the drawable for the Loading model that uiStateFlow starts with. It also accepts null
 * params.
 */
fun placeHolderResource(componentParameters: CarouselStartPageComponentParams?): Int {
    return if (componentParameters?.sizeEnum == CarouselSizeEnum.LARGE) R.drawable.coverplate
    else R.drawable.coverplate
}
