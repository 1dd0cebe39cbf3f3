package se.synenia.prenly.domain.configuration.model

import kotlin.jvm.internal.DefaultConstructorMarker
import se.synenia.storage.model.appconfig.StartPageData

/**
 * What the home page is built from: the config's start page data and home page id, with the
 * config's error, whether it came from the cache and whether it is complete.
 */
data class HomePageConfiguration(
    val startPageData: StartPageData?,
    val homePageId: String?,
    val error: Throwable?,
    val cached: Boolean,
    val complete: Boolean,
) {
    /** With start page data (mask bit 1) and home page id (bit 2) left out as null. */
    constructor(startPageData: StartPageData?, homePageId: String?, error: Throwable?, cached: Boolean, complete: Boolean,
                mask: Int, marker: DefaultConstructorMarker?) :
        this(startPageData.takeIf { mask and 1 == 0 }, homePageId.takeIf { mask and 2 == 0 }, error, cached, complete)
}
