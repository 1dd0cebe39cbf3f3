// Stand-in for the Didomi consent SDK (no registry serves it): the public API the app calls, state kept in memory.
package io.didomi.sdk

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper

import androidx.fragment.app.FragmentActivity

import io.didomi.sdk.consent.model.ConsentToken
import io.didomi.sdk.events.ConsentChangedEvent
import io.didomi.sdk.events.ErrorEvent
import io.didomi.sdk.events.EventListener
import io.didomi.sdk.models.CurrentUserStatus
import io.didomi.sdk.models.InternalPurpose
import io.didomi.sdk.models.InternalVendor

class DidomiInitializeParameters(val apiKey: String, val noticeId: String? = null)

/**
 * The SDK singleton. Initialisation finishes later on the main thread, as the real SDK loads its
 * notice in the background; until then, and after a failed one, reading the user status throws.
 */
class Didomi private constructor() {

    private val readyCallbacks = mutableListOf<() -> Unit>()
    private val errorCallbacks = mutableListOf<() -> Unit>()
    private val listeners = mutableListOf<EventListener>()
    private var ready = false
    private lateinit var sharedPreferences: SharedPreferences
    private val configurationRepository = ConfigurationRepository(Regulation.GDPR)
    private val tokenRepository = TokenRepository()
    private val userRepository = UserRepository()
    private var vendorRepository = VendorRepository(emptyList(), emptyList())

    var isNoticeVisible = false
        private set

    var isPreferencesVisible = false
        private set

    val currentUserStatus: CurrentUserStatus
        get() {
            check(ready) { "Didomi is not ready" }
            return UserStatusRepositoryFacade(
                configurationRepository,
                AdditionalConsentRepository(),
                DcsRepository(),
                GppRepository(),
                IabStorageRepository(),
                PurposeStatusRepository(tokenRepository),
                tokenRepository,
                userRepository,
                vendorRepository,
                sharedPreferences,
            ).getCurrentUserStatus()
        }

    /**
     * A blank apiKey fails: the onError callbacks run and listeners get an ErrorEvent.
     */
    fun initialize(application: Application, parameters: DidomiInitializeParameters) {
        ready = false
        sharedPreferences = application.getSharedPreferences("${application.packageName}_didomi", Context.MODE_PRIVATE)
        Handler(Looper.getMainLooper()).post {
            ready = parameters.apiKey.isNotBlank()
            if (ready) {
                readyCallbacks.runAll()
            } else {
                errorCallbacks.runAll()
                listeners.forEach { it.error(ErrorEvent("Invalid apiKey")) }
            }
        }
    }

    fun onReady(callback: () -> Unit) {
        if (ready) callback() else readyCallbacks += callback
    }

    fun onError(callback: () -> Unit) {
        errorCallbacks += callback
    }

    fun addEventListener(listener: EventListener) {
        listeners += listener
    }

    /**
     * Shows the notice once the SDK is ready, when the user status is to be collected.
     */
    fun setupUI(activity: FragmentActivity) {
        // Only sets isNoticeVisible, and only once the SDK is ready and the user status is to be
        // collected; no notice screen is displayed and the activity is ignored, unlike the Didomi
        // SDK, whose setupUI shows the consent notice to the user.
        onReady { isNoticeVisible = shouldUserStatusBeCollected() }
    }

    fun showPreferences(activity: FragmentActivity) {
        // Only raises the isPreferencesVisible flag and ignores the activity, whereas the Didomi
        // SDK opens its preferences screen there.
        isPreferencesVisible = true
    }

    fun hideNotice() {
        isNoticeVisible = false
    }

    fun hidePreferences() {
        isPreferencesVisible = false
    }

    /**
     * True until the user has made a choice, unless no regulation applies.
     */
    fun shouldUserStatusBeCollected(): Boolean {
        check(ready) { "Didomi is not ready" }
        return configurationRepository.getRegulation() != Regulation.NONE &&
            tokenRepository.getConsentToken().getConsentString() == null
    }

    /**
     * The user's choice, as the notice or the preferences make it: each purpose and vendor id with
     * its consent. The vendors process the given purposes. Listeners get consentChanged.
     */
    fun setUserStatus(purposes: Map<String, Boolean>, vendors: Map<String, Boolean>) {
        vendorRepository = VendorRepository(
            purposes.keys.map { InternalPurpose(it, isConsent = true, isLegitimateInterest = false) },
            vendors.keys.map { InternalVendor(it, it, purposeIds = purposes.keys) },
        )
        tokenRepository.token = ConsentToken(
            purposes = purposes,
            vendors = vendors,
            consentString = (purposes + vendors).filterValues { it }.keys.joinToString(","),
        )
        listeners.forEach { it.consentChanged(ConsentChangedEvent()) }
    }

    private fun MutableList<() -> Unit>.runAll() = toList().also { clear() }.forEach { it() }

    companion object {
        private val instance = Didomi()

        @JvmStatic
        fun getInstance() = instance
    }
}
