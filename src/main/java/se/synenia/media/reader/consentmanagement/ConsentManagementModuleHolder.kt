/*
 * Keeps one current consent module and forwards every call to whichever module is current at the
 * time of the call. updateCmpModule is the only writer: it records the configuration and swaps the
 * module unless the current one still matches.
 */
package se.synenia.media.reader.consentmanagement

import androidx.fragment.app.FragmentActivity

import io.reactivex.rxjava3.core.Observable

import org.koin.core.component.KoinComponent
import org.koin.core.component.get

import se.synenia.prenly.domain.consentmanagement.Cmp
import se.synenia.prenly.domain.consentmanagement.PrenlyCmp

/**
 * Holds the CMP module for the CMP configuration that the app config gives, and forwards the
 * dialogs, status stream, report and consent checks to it. Starts with NoCmpModule.
 */
object ConsentManagementModuleHolder : KoinComponent {

    @Volatile
    var cmp: Cmp? = null
        private set

    /**
     * Volatile so readers on any thread see the latest module without taking the lock.
     */
    @Volatile
    var module: ConsentManagementModule = NoCmpModule
        private set

    /**
     * Keeps the current module when it matches the configuration. Otherwise the flavour's CMP is
     * asked first, then the app's own CMP for a PrenlyCmp; anything else gets NoCmpModule.
     */
    @Synchronized
    fun updateCmpModule(cmp: Cmp) {
        // Recorded even when the current module is kept.
        this.cmp = cmp
        if (module.matchesConfiguration(cmp)) return
        // Example: a PrenlyCmp the flavour provider turns down gets a module from
        // PrenlyCmpModuleFactory; any other configuration it turns down gets NoCmpModule.
        module = get<FlavorCmpModuleProvider>().tryCreateModule(cmp)
            ?: (cmp as? PrenlyCmp)?.let { get<PrenlyCmpModuleFactory>().createModule(it) }
            ?: NoCmpModule
    }

    fun shouldDisplayConsentIntroDialog(): Boolean = module.shouldDisplayConsentIntroDialog()

    fun displayCmpIntroDialog(activity: FragmentActivity) = module.displayCmpIntroDialog(activity)

    fun displayCmpSettingsDialog(activity: FragmentActivity) = module.displayCmpSettingsDialog(activity)

    /**
     * Returns the current module's stream, so a subscriber stays with that module after a later
     * swap.
     */
    fun subscribeForCmpStatusChanges(): Observable<CmpModuleStatus> = module.subscribeForCmpStatusChanges()

    fun getConsentReport(): ConsentManagementReport = module.getConsentReport()

    fun hasConsentFor(feature: Cmp.Feature, purposes: List<Cmp.Purpose>): Boolean = module.hasConsentFor(feature, purposes)

    fun debugConsentFor(feature: Cmp.Feature, purposes: List<Cmp.Purpose>): Pair<Boolean, String> =
        module.debugConsentFor(feature, purposes)
}
