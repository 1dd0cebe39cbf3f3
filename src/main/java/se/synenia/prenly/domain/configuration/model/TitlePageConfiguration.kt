package se.synenia.prenly.domain.configuration.model

/** What a title page shows: the title with this id. */
data class TitlePageConfiguration(val titleId: Int)
