/*
 * Creates a Didomi module only when the configuration is a DidomiCmp, and resolves the lazy
 * factory only at that point; any other configuration, including null, yields null.
 */
package se.synenia.media.reader.consentmanagement

import org.koin.core.annotation.Singleton

import se.synenia.prenly.domain.consentmanagement.Cmp
import se.synenia.prenly.domain.consentmanagement.DidomiCmp

@Singleton(binds = [FlavorCmpModuleProvider::class])
class DidomiCmpModuleProvider(
    private val didomiCmpModuleFactory: Lazy<DidomiCmpModuleFactory>
) : FlavorCmpModuleProvider {
    override fun tryCreateModule(configuration: Cmp?): ConsentManagementModule? = when (configuration) {
        is DidomiCmp -> didomiCmpModuleFactory
            .value
            .createModule(configuration)

        else -> null
    }
}
