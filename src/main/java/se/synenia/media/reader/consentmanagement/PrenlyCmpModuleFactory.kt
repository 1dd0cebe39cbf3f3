/*
 * A Koin singleton that keeps one PrenlyCmpModule: it reuses the module while the configuration's
 * version hash matches, and otherwise releases it and builds a new one on the shared storage.
 */
package se.synenia.media.reader.consentmanagement

import android.app.Application

import org.koin.core.annotation.Singleton

import se.synenia.prenly.domain.consentmanagement.PrenlyCmp

@Singleton(
    binds = [PrenlyCmpModuleFactory::class],
)
internal class PrenlyCmpModuleFactory(
    private val application: Application
) : CmpModuleFactory<PrenlyCmp> {

    private var instance: PrenlyCmpModule? = null

    /**
     * Synchronized, so concurrent calls cannot build two modules or release the same one twice.
     */
    @Synchronized
    override fun createModule(configuration: PrenlyCmp): ConsentManagementModule {
        if (instance?.matchesConfiguration(configuration) == true) {
            return instance!!
        } else {
            instance?.release()
        }
        return PrenlyCmpModule(
            globalConfig = configuration,
            storage = PrenlyConsentStorage.instance(context = application)
        ).also { module ->
            instance = module
        }
    }
}
