package se.synenia.media.reader.reporting.model

/** A publication's articles as the reader pages through them, by their uids. */
data class ArticleViewData(val titleUid: String, val articleUids: List<String>)

/** A replica as the reader shows it: pagesPerView pages at a time (two for spreads). */
data class ReplicaPagesViewData(val titleUid: String, val pagesPerView: Int)
