/*
 * Start page model. StartPagePart subclasses wrap each component's params, and createPresenter
 * chooses a presenter by their class. The five carousel parts share
 * CarouselStartPageComponentParams and may carry null params. ArticlesComponentData is what
 * getStartPageComponentArticles decodes, and the params classes hold the config's colours as
 * strings, each defaulting to null or false.
 */
package se.synenia.prenly.domain.model.startpage

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import se.synenia.media.reader.widget.startpage.CarouselSizeEnum
import se.synenia.media.reader.widget.startpage.PublicationComponentPresenter.PublicationComponentParams.LatestIssueParams
import se.synenia.media.reader.widget.startpage.PublicationComponentPresenter.PublicationComponentParams.SingleIssueParams
import unnamed.BannerItem

/** A start page component as the config gives it; the presenters read their params from it. */
sealed class StartPagePart

/**
 * No branch of createPresenter matches this part, so it gets no presenter.
 */
class StartPagePartWebContent(val params: WebContentParams) : StartPagePart()
class StartPagePartLatestIssueHeader(val params: LatestIssueParams) : StartPagePart()
class StartPagePartSingleIssue(val params: SingleIssueParams) : StartPagePart()
class StartPagePartTitleGroup(val params: TitleGroupParams) : StartPagePart()
/**
 * createPresenter passes componentId to ArticlesComponentPresenter after the params, the reverse
 * of the order here.
 */
class StartPagePartArticles(val componentId: Int, val params: ArticlesParams) : StartPagePart()
class StartPagePartPodcast(val params: PodcastStartPageComponentParams) : StartPagePart()
class StartPagePartText(val text: String) : StartPagePart()
class StartPagePartBanner(val items: List<BannerItem>) : StartPagePart()
/**
 * Params are nullable on every carousel part, so the presenter is given null when the config has
 * none.
 */
class StartPagePartCarousel(val params: CarouselStartPageComponentParams?) : StartPagePart()
class StartPagePartCarouselSmall(val params: CarouselStartPageComponentParams?) : StartPagePart()
class StartPagePartCarouselMedium(val params: CarouselStartPageComponentParams?) : StartPagePart()
class StartPagePartCarouselLarge(val params: CarouselStartPageComponentParams?) : StartPagePart()
class StartPagePartHistorical(val params: CarouselStartPageComponentParams?) : StartPagePart()

data class WebContentParams(val url: String? = null)

/** A title group's titles, by id. */
data class TitleGroupParams(val titles: List<Int>? = null)

/**
 * Both audio switches default to false when the config leaves them out.
 */
data class ArticlesParams(
    val header: String? = null,
    val headerTextColor: String? = null,
    val playAllButtonTextColor: String? = null,
    val description: String? = null,
    val descriptionTextColor: String? = null,
    val backgroundColor: String? = null,
    val articleLabelTextColor: String? = null,
    val articleBackgroundColor: String? = null,
    val articleImageBackgroundColor: String? = null,
    val articleHeadingTextColor: String? = null,
    val articleExcerptTextColor: String? = null,
    val playIconColor: String? = null,
    val queueIconColor: String? = null,
    val showAudioPlayAndQueue: Boolean = false,
    val showAudioPlayAll: Boolean = false,
)

/** The articles of a start page articles component. */
@Serializable
data class ArticlesComponentData(@SerialName("articles") val articles: List<Article>) {
    // Only id and title_id are required. An article with no issue_id, section_name or audio
    // decodes with nulls, page_number 0 and has_audio false.
    @Serializable
    data class Article(
        @SerialName("id") val id: Long,
        @SerialName("title_id") val titleId: Int,
        @SerialName("issue_id") val issueId: String? = null,
        @SerialName("section_name") val sectionName: String? = null,
        @SerialName("page_number") val pageNumber: Int = 0,
        @SerialName("audio") val audio: Audio? = null,
        @SerialName("headline") val headline: String? = null,
        @SerialName("excerpt") val excerpt: String? = null,
        @SerialName("thumbnail") val thumbnail: String? = null,
        @SerialName("has_audio") val hasAudio: Boolean = false,
    )

    /** The article's audio; duration in ms. */
    @Serializable
    data class Audio(@SerialName("duration") val duration: Long? = null)
}

/**
 * A carousel's settings. Titles come from favourites, the user's title or the titles list; issues
 * by count (numberOfDays 0: issueLimit from startIndex), by a window of numberOfDays days ending
 * startDay days back (at most countIssuesPerTitle per title, 0 for all), or, with issueFilters,
 * the issues of each filter's number of years ago.
 */
data class CarouselStartPageComponentParams(
    val header: String? = null,
    val textColorHeader: String? = null,
    val description: String? = null,
    val textColorDescription: String? = null,
    val sizeEnum: CarouselSizeEnum? = null,
    val backgroundColor: String? = null,
    val cellHeader: String? = null,
    val textColorCellHeader: String? = null,
    val cellSubheader: String? = null,
    val textColorCellSubheader: String? = null,
    val textColorCell: String? = null,
    val backgroundColorCell: String? = null,
    val showIssueDownloadButton: Boolean = false,
    val useFavoriteTitles: Boolean = false,
    val useUserPreferredTitle: Boolean = false,
    val titles: List<Int>? = null,
    val numberOfDays: Int = 0,
    val issueLimit: Int = 0,
    val startIndex: Int = 0,
    val startDay: Int = 0,
    val countIssuesPerTitle: Int = 0,
    val issueFilters: List<IssueFilter>? = null,
    val partsTitleIds: List<Int> = emptyList(),
    val insertsTitleIds: List<Int> = emptyList(),
) {
    /**
     * Linear search of partsTitleIds; with the empty default it is false for every title.
     */
    fun showPartsForTitle(titleId: Int) = titleId in partsTitleIds

    /**
     * The same test against insertsTitleIds; it is false for every title while that list is empty.
     */
    fun showInsertsForTitle(titleId: Int) = titleId in insertsTitleIds
}

/** A historic carousel's filter: issues of amount years ago. */
data class IssueFilter(val amount: Int)
