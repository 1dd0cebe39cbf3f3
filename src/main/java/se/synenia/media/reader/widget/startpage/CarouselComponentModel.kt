/*
 * Display state of a start page carousel: Empty, Loading, or Data with its items, issue filters,
 * texts and colours. Each CarouselItem is an issue, an issue part (partId set) or an insert
 * (mainPublicationIdentifier set), and builds its IssueIdentifier from titleId and publicationUid.
 */
package se.synenia.media.reader.widget.startpage

import se.synenia.prenly.domain.model.IssueIdentifier
import se.synenia.prenly.domain.model.startpage.IssueFilter
import unnamed.ColorValue

enum class CarouselSizeEnum { SMALL, MEDIUM, LARGE }

sealed class CarouselComponentModel {
    object Empty : CarouselComponentModel()

    data class Loading(val placeholder: Int) : CarouselComponentModel()

    /**
     * currentlyRemovingItem names the issue being removed, or null when none is. IssueIdentifier
     * is a data class, so it compares with a CarouselItem's issueIdentifier by titleId and uid.
     */
    data class Data(
        val carouselItems: List<CarouselItem>,
        val issueFilters: List<IssueFilter>,
        val componentHeaderText: String,
        val componentHeaderTextColor: ColorValue,
        val componentDescription: String,
        val componentDescriptionBakstageText: String?,
        val componentDescriptionTextColor: ColorValue,
        val carouselSizeEnum: CarouselSizeEnum?,
        val backgroundColor: ColorValue,
        val cellHeaderFormat: String?,
        val cellHeaderTextColor: ColorValue,
        val cellSubheaderFormat: String?,
        val cellSubheaderTextColor: ColorValue,
        val cellTextBackgroundColor: String?,
        val cellBackgroundColor: ColorValue,
        val currentlyRemovingItem: IssueIdentifier?,
    ) : CarouselComponentModel() {

        /** An issue, an issue's part or an insert; inserts name their main issue. */
        data class CarouselItem(
            val publicationUid: String,
            val date: String?,
            val titleId: Int,
            val thumbnail: String?,
            val displayDate: String?,
            val downloadStatus: DownloadStatus,
            val titleName: String,
            val partId: Int? = null,
            val mainPublicationIdentifier: IssueIdentifier? = null,
            val isOpeningIssue: Boolean,
        ) {
            /**
             * Nullable only in type: it always returns publicationUid, which is never null.
             */
            val uid: String? get() = publicationUid

            val issueIdentifier: IssueIdentifier get() = IssueIdentifier(titleId, publicationUid)

            enum class DownloadStatus { DownloadAvailable, DownloadInProgress, Downloaded, DownloadDisabled }
        }
    }
}
