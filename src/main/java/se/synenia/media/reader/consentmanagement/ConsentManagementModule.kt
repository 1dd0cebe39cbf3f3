/*
 * Every consent platform implements this; ConsentManagementModuleHolder forwards each call to
 * whichever implementation it holds, and asks matchesConfiguration before replacing it.
 */
package se.synenia.media.reader.consentmanagement

import androidx.fragment.app.FragmentActivity

import io.reactivex.rxjava3.core.Observable

import se.synenia.prenly.domain.consentmanagement.Cmp

/**
 * One consent management platform: its dialogs, status stream, report and consent checks.
 */
interface ConsentManagementModule {

    /**
     * The FragmentActivity lets a module show a dialog fragment on it, as the app's own CMP
     * dialogs do.
     */
    fun displayCmpIntroDialog(activity: FragmentActivity)

    fun shouldDisplayConsentIntroDialog(): Boolean

    fun displayCmpSettingsDialog(activity: FragmentActivity)

    fun subscribeForCmpStatusChanges(): Observable<CmpModuleStatus>

    fun getConsentReport(): ConsentManagementReport

    /**
     * Whether consent is given, with the reason.
     */
    fun debugConsentFor(feature: Cmp.Feature, purposes: List<Cmp.Purpose>): Pair<Boolean, String>

    fun hasConsentFor(feature: Cmp.Feature, purposes: List<Cmp.Purpose>): Boolean

    /**
     * True when this module serves the configuration, so it is kept.
     */
    fun <C : Cmp> matchesConfiguration(config: C): Boolean
}
