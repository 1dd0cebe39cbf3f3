package se.synenia.media.reader.config

import unnamed.AppVariantConfig

/**
 * The build variant's configuration.
 */
object AppVariantConfigProvider {
    val config = AppVariantConfig(supportsDarkMode = true, shouldClearIssues = false)
}
