/*
 * Supplies a ConfigurationRepository from Koin and adapter objects that route its callbacks to app
 * singletons: CMP changes go to ConsentManagementModuleHolder, a missing app config goes to the
 * application, a media host goes to SyneniaContentApi, and forced refreshes go to TitleCache.
 * Every property has a custom getter, so each read creates a fresh adapter.
 */
package se.synenia.media.reader.utils

import org.koin.core.component.KoinComponent
import org.koin.core.component.get

import se.synenia.media.reader.activity.SyneniaReaderApplication
import se.synenia.media.reader.consentmanagement.ConsentManagementModuleHolder
import se.synenia.media.reader.database.TitleCache
import se.synenia.media.reader.net.SyneniaContentApi
import se.synenia.prenly.domain.consentmanagement.Cmp

import unnamed.CmpUpdater
import unnamed.ConfigurationRepository
import unnamed.MediaHostHandler
import unnamed.MissingAppConfigHandler
import unnamed.TitleCacheUpdateTrigger

object ConfigurationRepositoryFactory : KoinComponent {

    /**
     * Queried from Koin on every access rather than cached, so Koin must be started before the
     * first read.
     */
    val repo: ConfigurationRepository get() = get()

    val cmpUpdater: CmpUpdater get() = object : CmpUpdater {
        override fun newCmpConfig(cmp: Cmp) {
            ConsentManagementModuleHolder.updateCmpModule(cmp)
        }
    }

    val missingAppConfigHandler: MissingAppConfigHandler get() = object : MissingAppConfigHandler {
        override fun handleMissingAppConfig() {
            SyneniaReaderApplication.handleMissingAppConfig()
        }
    }

    val mediaHostHandler: MediaHostHandler get() = object : MediaHostHandler {
        override fun setMediaHost(mediaHost: String) {
            SyneniaContentApi.setMediaHost(mediaHost)
        }
    }

    val titleCacheUpdateTrigger: TitleCacheUpdateTrigger get() = object : TitleCacheUpdateTrigger {
        override fun forceTitleCacheUpdate() {
            // The completion lambda ignores both of its arguments, so whatever the update reports
            // back is dropped.
            TitleCache.update(true) { _, _ -> }
        }
    }

}
