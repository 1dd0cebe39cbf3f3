package se.synenia.media.reader.imageloader

/** An image of a start page component: its path on the media host and what it shows. */
data class StartPageMediaModel(val path: String?, val description: String?)
