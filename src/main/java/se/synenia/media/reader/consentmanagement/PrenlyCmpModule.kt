/*
 * Exposes the consents stored by PrenlyConsentStorage through the ConsentManagementModule
 * interface, counting mandatory purposes as always consented, and shows the intro and settings
 * dialogs. When it is built, it subscribes to storage changes and relays them as CmpModuleStatus
 * values. It then clears the stored data if the stored version hash differs from the
 * configuration's or the consent has expired. Subscribers get INITIALIZED first and then the
 * relayed statuses. release() ends the storage subscription; the factory calls it before replacing
 * this module.
 */
package se.synenia.media.reader.consentmanagement

import androidx.fragment.app.FragmentActivity

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.BehaviorSubject

import org.joda.time.DateTime

import se.synenia.media.reader.consentmanagement.ui.dialog.PrenlyCmpIntroDialog
import se.synenia.media.reader.consentmanagement.ui.dialog.PrenlyCmpSettingsDialog
import se.synenia.prenly.domain.consentmanagement.Cmp
import se.synenia.prenly.domain.consentmanagement.PrenlyCmp

import timber.log.Timber

internal class PrenlyCmpModule(
    private val globalConfig: PrenlyCmp,
    private val storage: PrenlyConsentStorage,
) : ConsentManagementModule {

    /**
     * A BehaviorSubject keeps the latest status, so a subscriber that arrives after a change still
     * receives it, right after INITIALIZED.
     */
    private val cmpUpdatesStream = BehaviorSubject.create<CmpModuleStatus>()
    /**
     * This must be declared before the init block: the storage stream does not replay, so a clear
     * done in init would otherwise never reach cmpUpdatesStream as INVALIDATED.
     */
    private val storageDisposable = storage.subscribeForPrenlyCmpStorageUpdates().subscribe({ change ->
        when (change) {
            PrenlyConsentStorage.PrenlyConsentStorageChange.ConsentsModified -> cmpUpdatesStream.onNext(CmpModuleStatus.CONSENTS_CHANGED)
            PrenlyConsentStorage.PrenlyConsentStorageChange.ConsentsStorageCleared -> cmpUpdatesStream.onNext(CmpModuleStatus.INVALIDATED)
        }
    }, { Timber.e(it) })

    init {
        if (isCurrentConsentDataInvalid()) {
            storage.clearConsentData()
        }
    }

    /**
     * If init cleared the stored data, a later subscriber sees INITIALIZED and then INVALIDATED.
     */
    override fun subscribeForCmpStatusChanges(): Observable<CmpModuleStatus> =
        Observable.concat(Observable.just(CmpModuleStatus.INITIALIZED), cmpUpdatesStream.hide())

    /**
     * After a clear, consentsSavedTimestamp reads 0, so this stays true until consents are saved
     * again.
     */
    override fun shouldDisplayConsentIntroDialog(): Boolean {
        return isCurrentConsentDataInvalid()
    }

    override fun displayCmpIntroDialog(activity: FragmentActivity) {
        val existingDialog = activity.supportFragmentManager.findFragmentByTag(PrenlyCmpIntroDialog.TAG)
        // A dialog still attached under the tag blocks a second one, unless it is already being
        // removed.
        if ((existingDialog == null) || existingDialog.isRemoving) {
            PrenlyCmpIntroDialog.newInstance(globalConfig).showNow(activity)
        }
    }

    override fun displayCmpSettingsDialog(activity: FragmentActivity) {
        val existingDialog = activity.supportFragmentManager.findFragmentByTag(PrenlyCmpSettingsDialog.TAG)
        // A settings dialog that exists but is not visible does not block a new one.
        if ((existingDialog == null) || !existingDialog.isVisible) {
            // Each purpose's approved flag becomes its effective stored consent: mandatory
            // purposes get true, and ids with no Cmp.Purpose get false.
            val readConsents = storage.readConsents()
            // Show the dialog with purposes reflecting the stored consents
            globalConfig.copy(
                config = globalConfig.config.copy(
                    texts = globalConfig.config.texts.copy(
                        purposes = globalConfig.config.texts.purposes.map { purposes ->
                            purposes.copy(
                                approved = Cmp.Purpose.byId(purposes.id)?.hasConsentForPurpose(readConsents) ?: false,
                            )
                        }
                    )
                )
            ).also { actualCmp ->
                PrenlyCmpSettingsDialog.newInstance(
                    prenlyCmp = actualCmp,
                ).show(activity)
            }
        }
    }

    /**
     * Reports every Cmp.Purpose with its effective consent, next to the raw stored map.
     */
    override fun getConsentReport(): ConsentManagementReport {
        val readConsents = storage.readConsents()
        return ConsentManagementReport(
            "prenly-cmp",
            Cmp.Purpose.entries.associate { it.id to it.hasConsentForPurpose(readConsents) },
            null,
            readConsents,
            null,
        )
    }

    override fun hasConsentFor(feature: Cmp.Feature, purposes: List<Cmp.Purpose>): Boolean {
        // An empty list is a denial here, not the true that all() would give for no elements.
        if (purposes.isEmpty()) return false
        val readConsents = storage.readConsents()
        return purposes.all { purpose -> purpose.hasConsentForPurpose(readConsents) }
    }

    override fun debugConsentFor(feature: Cmp.Feature, purposes: List<Cmp.Purpose>): Pair<Boolean, String> {
        if (purposes.isEmpty()) return Pair(
            false,
            "no purpose mapped to feature",
        )
        val readConsents = storage.readConsents()
        // Example: a mandatory purpose A and a purpose B stored as false give notConsented [B's
        // id], so the result is (false, "purposes not consented: [B's id]").
        val notConsented = purposes.map { purpose ->
            purpose.id.takeUnless { purpose.hasConsentForPurpose(readConsents) }
        }.filterNotNull()
        return Pair(
            notConsented.isEmpty(),
            notConsented.takeUnless { it.isEmpty() }
                ?.let { "purposes not consented: ${it.joinToString(separator = ",", prefix = "[", postfix = "]")}" }
                ?: "all purposes consented",
        )
    }

    /**
     * Only the version hash is compared, so the factory reuses this module for any configuration
     * with the same hash.
     */
    override fun <C : Cmp> matchesConfiguration(config: C): Boolean =
        (config is PrenlyCmp) && (this.globalConfig.versionHash == config.versionHash)

    fun release() {
        storageDisposable.dispose()
    }

    private fun isCurrentConsentDataInvalid(): Boolean {
        return wasVersionHashChanged() || expirationDatePassed()
    }

    private fun wasVersionHashChanged(): Boolean {
        return (storage.lastDisplayedVersionHash() != globalConfig.versionHash)
    }

    /**
     * Example: consents saved at time T with consentExpiresIn 86400 become invalid once now is
     * after T plus 86400 seconds. A zero timestamp means nothing was saved, or the data was
     * cleared.
     */
    private fun expirationDatePassed(): Boolean {
        val consentTimestamp = storage.consentsSavedTimestamp
        if (consentTimestamp == 0L) return true
        // Check if user opted out. That is, if he rejected ALL consents
        val expiresTimout = globalConfig.config.fullyRejectedConsentExpiresIn
            .takeIf { expiresIn -> (expiresIn != 0) && (storage.rejectAllTimestamp != 0L) }
            // Otherwise fall back to the default expiry
            ?: globalConfig.config.consentExpiresIn
        return DateTime(consentTimestamp).plusSeconds(expiresTimout).let { expiryDate ->
            DateTime.now().isAfter(expiryDate)
        }
    }

    /**
     * A mandatory purpose counts as consented even when it is missing from the map or stored as
     * false.
     */
    private fun hasConsentForPurpose(purpose: Cmp.Purpose, consents: Map<Cmp.Purpose, Boolean>) =
        purpose.mandatory || (consents[purpose] == true)

    /**
     * The extension compiles to a method with the receiver as its first parameter, the same JVM
     * signature as the function above, so it needs its own JVM name.
     */
    @JvmName("purposeHasConsent")
    private fun Cmp.Purpose.hasConsentForPurpose(consents: Map<Cmp.Purpose, Boolean>) =
        hasConsentForPurpose(purpose = this, consents)
}
