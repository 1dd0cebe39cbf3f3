/*
 * Implements ConsentManagementModule for setups without a consent platform: it shows no dialogs,
 * every consent check succeeds, and the report is the shared NO_CMP_REPORT sentinel.
 */
package se.synenia.media.reader.consentmanagement

import androidx.fragment.app.FragmentActivity

import io.reactivex.rxjava3.core.Observable

import se.synenia.prenly.domain.consentmanagement.Cmp
import se.synenia.prenly.domain.consentmanagement.Cmp.Feature
import se.synenia.prenly.domain.consentmanagement.Cmp.Purpose
import se.synenia.prenly.domain.consentmanagement.NoCmp

object NoCmpModule : ConsentManagementModule {

    override fun displayCmpIntroDialog(activity: FragmentActivity) {
    }

    override fun shouldDisplayConsentIntroDialog() = false

    override fun displayCmpSettingsDialog(activity: FragmentActivity) {
    }

    override fun subscribeForCmpStatusChanges(): Observable<CmpModuleStatus> {
        // Emits INITIALIZED once and completes, so subscribers never wait for a ready signal.
        return Observable.just(CmpModuleStatus.INITIALIZED)
    }

    override fun getConsentReport(): ConsentManagementReport {
        return NO_CMP_REPORT
    }

    override fun debugConsentFor(
        feature: Feature,
        purposes: List<Purpose>
    ): Pair<Boolean, String> = Pair(true, "no CMP")

    override fun hasConsentFor(feature: Feature, purposes: List<Purpose>) = true

    override fun <C : Cmp> matchesConfiguration(config: C): Boolean {
        // A null configuration also matches, so this module covers a missing consent setup.
        return config is NoCmp || config == null
    }
}
