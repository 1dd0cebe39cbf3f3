/*
 * Adapts the Didomi consent SDK to the ConsentManagementModule contract. The constructor registers
 * error, consent-change and ready callbacks and initializes the SDK. Those callbacks push
 * CmpModuleStatus values into a shared subject, which callers read through
 * subscribeForCmpStatusChanges. Each consent query reads the SDK's current user status again,
 * mapping purposes through config.purposeIds and services through config.vendorIdsByFeature. The
 * requiresUiSetup flag ties the callbacks to the dialog methods: until setupUI has run or an error
 * has arrived, the intro dialog is reported as needed.
 */
package se.synenia.media.reader.consentmanagement

import android.app.Activity
import android.app.Application

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import io.didomi.sdk.Didomi
import io.didomi.sdk.DidomiInitializeParameters
import io.didomi.sdk.events.ConsentChangedEvent
import io.didomi.sdk.events.ErrorEvent
import io.didomi.sdk.events.EventListener

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject

import java.util.EnumMap
import java.util.concurrent.atomic.AtomicBoolean

import se.synenia.prenly.domain.consentmanagement.Cmp
import se.synenia.prenly.domain.consentmanagement.Cmp.Feature
import se.synenia.prenly.domain.consentmanagement.Cmp.Purpose
import se.synenia.prenly.domain.consentmanagement.DidomiCmp

import unnamed.Logger

class DidomiCmpModule(application: Application, private val config: DidomiCmp.Config) : ConsentManagementModule {

    /**
     * Being a PublishSubject, it replays nothing, so a subscriber attached after onReady has fired
     * never sees INITIALIZED.
     */
    private var cmpUpdatesStream = PublishSubject.create<CmpModuleStatus>()
    /**
     * Starts true so the intro dialog is requested before the UI has been attached;
     * displayCmpIntroDialog or an SDK error clears it.
     */
    private val requiresUiSetup = AtomicBoolean(true)

    init {
        try {
            with(Didomi.getInstance()) {
                // Registered before initialize is called; clearing requiresUiSetup makes
                // shouldDisplayConsentIntroDialog stop answering true unconditionally and ask the
                // SDK instead.
                onError {
                    Logger.reportError()
                    cmpUpdatesStream.onNext(CmpModuleStatus.ERROR)
                    requiresUiSetup.set(false)
                }

                initialize(application, DidomiInitializeParameters(apiKey = config.apiKey, noticeId = config.noticeId))

                addEventListener(object : EventListener() {
                    override fun consentChanged(event: ConsentChangedEvent) {
                        super.consentChanged(event)
                        // The event's data is not forwarded, so consumers must call
                        // getConsentReport or hasConsentFor again to see the new state.
                        cmpUpdatesStream.onNext(CmpModuleStatus.CONSENTS_CHANGED)
                    }

                    override fun error(event: ErrorEvent) {
                        super.error(event)
                        Logger.reportError()
                    }
                })

                // INITIALIZED is emitted only from here.
                onReady {
                    cmpUpdatesStream.onNext(CmpModuleStatus.INITIALIZED)
                }
            }
        } catch (e: Exception) {
            // Any exception from getInstance or initialize is only logged; the object is still
            // built, and each later call catches its own SDK failures.
            Logger.reportFailure()
        }
    }

    override fun displayCmpIntroDialog(activity: FragmentActivity) {
        try {
            Didomi.getInstance().setupUI(activity)
            requiresUiSetup.set(false)
            // The observer removes itself on destroy. The notice and preferences are hidden only
            // when the activity is finishing, or when the owner is not an Activity, so a
            // recreation that does not finish the activity leaves them shown.
            activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
                override fun onDestroy(owner: LifecycleOwner) {
                    owner.lifecycle.removeObserver(this)
                    if ((owner as? Activity)?.isFinishing != false) {
                        Didomi.getInstance().apply {
                            hideNotice()
                            hidePreferences()
                        }
                    }
                }
            })
        } catch (e: Exception) {
            Logger.reportFailure()
        }
    }

    override fun shouldDisplayConsentIntroDialog(): Boolean {
        // While UI setup is pending the answer is true without touching the SDK; afterwards an SDK
        // failure yields false rather than a dialog.
        return if (requiresUiSetup.get()) true else try {
            Didomi.getInstance().shouldUserStatusBeCollected()
        } catch (e: Exception) {
            false
        }
    }

    override fun displayCmpSettingsDialog(activity: FragmentActivity) {
        try {
            Didomi.getInstance().showPreferences(activity)
        } catch (e: Exception) {
            Logger.reportFailure()
        }
    }

    override fun subscribeForCmpStatusChanges(): Observable<CmpModuleStatus> {
        // exposes the updates stream to subscribers without the subject itself
        return cmpUpdatesStream.hide()
    }

    override fun getConsentReport(): ConsentManagementReport {
        // A failed status read becomes an empty map, so every non-mandatory purpose is then
        // reported as not consented.
        val purposes = getPurposesStatus() ?: emptyMap()
        val services = getServicesStatus() ?: emptyMap()
        val purposeConsents = EnumMap<Purpose, Boolean>(Purpose::class.java)

        // Every Purpose gets an entry: mandatory ones are true, and others are true only if their
        // Didomi id is mapped and enabled in the status.
        Purpose.entries.forEach { purpose ->
            purposeConsents[purpose] = purpose.mandatory || purposes[didomiId(purpose)] == true
        }

        // consentString stays null if the SDK throws.
        val didomiString = try {
            Didomi.getInstance().currentUserStatus.consentString
        } catch (ignored: Exception) {
            null
        }

        return ConsentManagementReport(
            vendorId = "didomi",
            purposes,
            services,
            purposeConsents,
            didomiString,
        )
    }

    override fun debugConsentFor(feature: Feature, purposes: List<Purpose>): Pair<Boolean, String> {
        // Reaches the same verdict as hasConsentFor and adds a reason text. For example, services
        // ["c:ads"] with vendor "ads" enabled plus one unconsented purpose give false with "all
        // services consented, purposes not enabled: [x]", where x is that purpose's id.
        val requiredServices = config.vendorIdsByFeature[feature] ?: emptyList()
        val reason = mutableListOf<String>()
        val servicesConsented = if (requiredServices.isEmpty()) {
            reason += "no service mapped to feature"
            false
        } else {
            // Collects the services that lack consent; this branch yields true only when none are
            // missing.
            requiredServices.mapNotNull { service -> service.takeIf { !hasConsentForService(it) } }
                .also { missingServices ->
                    if (missingServices.isNotEmpty())
                        reason += "services not enabled: ${missingServices.joinToString(separator = ",", prefix = "[", postfix = "]")}"
                    else
                        reason += "all services consented"
                }
                .isEmpty()
        }

        // An empty purpose list gives false even when every service is consented.
        val consentGiven = if (purposes.isEmpty()) {
            reason += "no purpose mapped to feature"
            false
        } else {
            purposes.mapNotNull { purpose -> purpose.takeIf { !hasConsentForPurpose(it) }?.id }
                .apply {
                    if (isEmpty()) reason += "all purposes consented"
                    else reason += "purposes not enabled: ${joinToString(separator = ",", prefix = "[", postfix = "]")}"
                }
                .let { missingPurposes -> servicesConsented && missingPurposes.isEmpty() }
        }

        // The reasons are joined with the default ", " separator.
        return Pair(consentGiven, reason.joinToString())
    }

    override fun hasConsentFor(feature: Feature, purposes: List<Purpose>): Boolean {
        val requiredServices = config.vendorIdsByFeature[feature] ?: emptyList()
        // Short-circuits: no mapped services or no purposes means false, and each service check
        // reads the SDK status again.
        return requiredServices.isNotEmpty() &&
            requiredServices.all { hasConsentForService(it) } &&
            purposes.isNotEmpty() &&
            purposes.all { hasConsentForPurpose(it) }
    }

    private fun hasConsentForService(service: String): Boolean {
        // Configured vendor ids may carry the deprecated prefix, so it is stripped before the
        // lookup; a failed status read counts as no consent.
        return getServicesStatus()?.get(migrateVendorId(service)) == true
    }

    private fun hasConsentForPurpose(purpose: Purpose): Boolean {
        if (purpose.mandatory) {
            return true
        }
        return didUserConsentForPurpose(purpose)
    }

    /**
     * A purpose with no entry in config.purposeIds is never consented.
     */
    private fun didUserConsentForPurpose(purpose: Purpose): Boolean = didomiId(purpose)?.let { id ->
        getPurposesStatus()?.get(id) == true
    } ?: false

    private fun didomiId(purpose: Purpose): String? = config.purposeIds[purpose]

    override fun <C : Cmp> matchesConfiguration(config: C): Boolean {
        // Checks the parameter, not the stored config, so any DidomiCmp matches whatever its keys.
        return config is DidomiCmp
    }

    private fun getServicesStatus(): Map<String, Boolean>? {
        return try {
            // Only each entry's enabled flag is kept; an exception is logged and becomes null,
            // which callers treat as no consent.
            Didomi.getInstance().currentUserStatus.vendors.mapValues { it.value.enabled }
        } catch (e: Exception) {
            Logger.reportFailure()
            null
        }
    }

    private fun getPurposesStatus(): Map<String, Boolean>? {
        return try {
            Didomi.getInstance().currentUserStatus.purposes.mapValues { it.value.enabled }
        } catch (e: Exception) {
            Logger.reportFailure()
            null
        }
    }

    /**
     * Strips the deprecated vendor prefix (compared ignoring case) from a vendor id.
     */
    private fun migrateVendorId(vendorId: String): String {
        // For example "C:abc" becomes "abc", while "abc" is returned as is.
        return if (vendorId.startsWith(DEPRECATED_VENDOR_PREFIX, true)) {
            vendorId.substring(DEPRECATED_VENDOR_PREFIX.length)
        } else {
            vendorId
        }
    }

    private val DEPRECATED_VENDOR_PREFIX = "c:"
}
