/*
 * Models of an articles start page component. ArticleItemData holds one article's display data
 * with its audio, queue and opening state. ArticlesStartPageComponentUiState is Loading, Error or
 * Success, and Success carries the items with the component's colours as unparsed strings and the
 * play all state. NoAccessToTheIssueException is what play all fails with when an issue can't be
 * had.
 */
package se.synenia.media.reader.widget.startpage

import se.synenia.media.reader.imageloader.IssueMediaThumbnail
import se.synenia.prenly.domain.model.IssueIdentifier

/** One article of an articles component, with its audio and opening state. */
data class ArticleItemData(
    val articleId: Long,
    val issueIdentifier: IssueIdentifier,
    val sectionName: String,
    val pageNumber: Int,
    val audioDuration: Long?,
    val headline: String?,
    val excerpt: String?,
    val thumbnailImage: IssueMediaThumbnail,
    val hasAudio: Boolean,
    val audioQueueStatus: AudioQueueStatus,
    val isArticleBeingOpen: Boolean,
    val audioStatus: AudioStatus,
    val isPlayingSameArticle: Boolean,
    val isAudioLoading: Boolean,
    val isArticleInAudioQueue: Boolean,
) {
    enum class AudioQueueStatus { Queued, Available, NotAvailable }

    enum class AudioStatus { NotAvailable, Playing, Available, Loading }
}

sealed class ArticlesStartPageComponentUiState {
    object Loading : ArticlesStartPageComponentUiState()

    object Error : ArticlesStartPageComponentUiState()

    /**
     * The colour fields and showAudioPlayAndQueue share their names with ArticlesParams, and each
     * colour is null where the params give none.
     */
    data class Success(
        val articleItemData: Map<Long, ArticleItemData>,
        val isQueueAllInProgress: Boolean,
        val playAllStatus: PlayAllStatus,
        val header: String?,
        val headerTextColor: String?,
        val playAllButtonTextColor: String?,
        val description: String?,
        val descriptionTextColor: String?,
        val backgroundColor: String?,
        val articleLabelTextColor: String?,
        val articleBackgroundColor: String?,
        val articleImageBackgroundColor: String?,
        val articleHeadingTextColor: String?,
        val articleExcerptTextColor: String?,
        val playIconColor: String?,
        val queueIconColor: String?,
        val showAudioPlayAndQueue: Boolean,
    ) : ArticlesStartPageComponentUiState() {
        enum class PlayAllStatus { Enabled, Disabled, InProgress }
    }
}

/** Play all stops when one of the issues can't be had. */
class NoAccessToTheIssueException : Exception("No access to the issue")
