/*
 * Supplies one DidomiCmpModule per factory, built lazily with double-checked locking on the
 * volatile instance field, so the SDK is initialized once. The first configuration passed wins,
 * and later calls get that module even if their configuration differs.
 */
package se.synenia.media.reader.consentmanagement

import android.app.Application

import org.koin.core.annotation.Singleton

import se.synenia.prenly.domain.consentmanagement.DidomiCmp

@Singleton(binds = [DidomiCmpModuleFactory::class])
class DidomiCmpModuleFactory(
    private val application: Application
) : CmpModuleFactory<DidomiCmp> {
    @Volatile
    private var instance: DidomiCmpModule? = null

    override fun createModule(configuration: DidomiCmp): ConsentManagementModule = instance
        ?: synchronized(this) {
            instance
                ?: DidomiCmpModule(application, configuration.config)
                    .also { instance = it }
        }
}
