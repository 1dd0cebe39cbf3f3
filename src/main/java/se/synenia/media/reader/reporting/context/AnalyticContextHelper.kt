package se.synenia.media.reader.reporting.context

import se.synenia.media.reader.reporting.model.ArticleViewData
import se.synenia.media.reader.reporting.model.ReplicaPagesViewData
import unnamed.ArticleViewParams
import unnamed.ReplicaPagesViewParams

/** Builds the view events' parameters from what the reader shows. */
object AnalyticContextHelper {
    /** The pages of the publication shown together from pageNumber on. */
    @JvmStatic
    fun replicaPagesViewParams(data: ReplicaPagesViewData, publicationUid: String, pageNumber: Int): Any =
        ReplicaPagesViewParams(data.titleUid, publicationUid, (pageNumber until pageNumber + data.pagesPerView).toList())

    /** The publication's article at index. */
    @JvmStatic
    fun articleViewParams(data: ArticleViewData, publicationUid: String, index: Int): Any =
        ArticleViewParams(data.titleUid, publicationUid, data.articleUids[index])
}
