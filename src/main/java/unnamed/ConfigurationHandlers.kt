/*
 * Callbacks for config changes: new consent settings, missing config, media host and a forced
 * title cache refresh.
 */
package unnamed

import se.synenia.prenly.domain.consentmanagement.Cmp

interface CmpUpdater {
    fun newCmpConfig(cmp: Cmp)
}

interface MissingAppConfigHandler {
    fun handleMissingAppConfig()
}

interface MediaHostHandler {
    fun setMediaHost(mediaHost: String)
}

interface TitleCacheUpdateTrigger {
    fun forceTitleCacheUpdate()
}
