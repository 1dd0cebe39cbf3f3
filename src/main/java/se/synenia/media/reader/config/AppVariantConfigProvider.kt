/*
 * Holds one replaceable config; its default enables dark mode and keeps issues.
 */
package se.synenia.media.reader.config

import unnamed.AppVariantConfig

/**
 * The build variant's configuration, set for the variant being built.
 */
object AppVariantConfigProvider {
    var config = AppVariantConfig(supportsDarkMode = true, shouldClearIssues = false)
}
