/*
 * Keeps Prenly consent choices in a private SharedPreferences file and announces changes through a
 * PublishSubject. It stores a JSON map of purpose to consent, along with the version hash, the
 * save time and the accept-all and reject-all times. The three save methods each build a purpose
 * map and pass it to saveDomainConsents, which writes every key in one edit when its Completable
 * is subscribed on the io scheduler. Saving emits ConsentsModified, and clearConsentData emits
 * ConsentsStorageCleared. instance() hands out one shared object.
 */
package se.synenia.media.reader.consentmanagement

import android.content.Context

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject

import java.util.EnumMap

import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer

import se.synenia.prenly.domain.consentmanagement.Cmp
import se.synenia.prenly.domain.consentmanagement.PrenlyCmp

import unnamed.iv4

internal class PrenlyConsentStorage private constructor(val application: Context) {

    private val sharedPreferences = application.getSharedPreferences(
        "${application.packageName}_PrenlyCMP",
        Context.MODE_PRIVATE,
    )

    private var cmpStorageUpdatesStream = PublishSubject.create<PrenlyConsentStorageChange>()

    /**
     * Keys are decoded as plain strings and mapped back with Cmp.Purpose.byName; keys that match
     * no purpose are skipped, and an empty string gives an empty map.
     */
    fun readConsents(): Map<Cmp.Purpose, Boolean> {
        return sharedPreferences.getString(PRENLY_CMP_CONSENTS, "{}")
            .takeUnless { it.isNullOrEmpty() }
            ?.let { serializedConsents ->
                val storedConsents = Json.decodeFromString(
                    MapSerializer(
                        String.serializer(),
                        Boolean.serializer(),
                    ),
                    serializedConsents
                )
                EnumMap<Cmp.Purpose, Boolean>(Cmp.Purpose::class.java).apply {
                    storedConsents.forEach { (purposeString, isConsented) ->
                        Cmp.Purpose.byName(purposeString)?.let { purpose -> put(purpose, isConsented) }
                    }
                }
            } ?: emptyMap()
    }

    /**
     * Removes every key, including the hash and timestamps, so consentsSavedTimestamp then reads 0
     * and lastDisplayedVersionHash reads "no_data".
     */
    fun clearConsentData() {
        sharedPreferences.edit()
            .clear()
            .apply()
        cmpStorageUpdatesStream.onNext(PrenlyConsentStorageChange.ConsentsStorageCleared)
    }

    fun saveAllAccepted(prenlyCmp: PrenlyCmp): Completable {
        return saveDomainConsents(
            prenlyCmp = prenlyCmp,
            consents = prenlyCmp.config.texts.purposes.toMapOfDomainConsents { true }
        )
    }

    /**
     * Purposes that are not changeable stay true: essential (not changeable) and ads (changeable)
     * give {essential: true, ads: false}.
     */
    fun saveAllRejected(prenlyCmp: PrenlyCmp): Completable {
        return saveDomainConsents(
            prenlyCmp = prenlyCmp,
            consents = prenlyCmp.config.texts.purposes.toMapOfDomainConsents { purpose ->
                !purpose.changeable
            }
        )
    }

    fun saveConsents(prenlyCmp: PrenlyCmp, purposes: List<PrenlyCmp.Config.PrenlyPurposes>): Completable {
        return saveDomainConsents(
            prenlyCmp = prenlyCmp,
            consents = purposes.toMapOfDomainConsents { purpose -> purpose.approved }
        )
    }

    /**
     * Ids with no Cmp.Purpose are dropped; if two entries map to the same purpose, toMap keeps the
     * later one.
     */
    fun List<PrenlyCmp.Config.PrenlyPurposes>.toMapOfDomainConsents(
        hasConsent: (PrenlyCmp.Config.PrenlyPurposes) -> Boolean
    ): Map<Cmp.Purpose, Boolean> = mapNotNull { purposes ->
        Cmp.Purpose.byId(purposes.id)?.let { purpose ->
            purpose to hasConsent(purposes)
        }
    }.toMap()

    fun subscribeForPrenlyCmpStorageUpdates(): Observable<PrenlyConsentStorageChange> =
        cmpStorageUpdatesStream.hide()

    sealed class PrenlyConsentStorageChange {
        object ConsentsStorageCleared: PrenlyConsentStorageChange()
        object ConsentsModified: PrenlyConsentStorageChange()
    }

    val consentsSavedTimestamp: Long
        get() = sharedPreferences.getLong(PRENLY_CMP_CONSENT_TIMESTAMP, 0L)

    val rejectAllTimestamp: Long
        get() = sharedPreferences.getLong(PRENLY_CMP_REJECT_ALL_TIMESTAMP, 0L)

    /**
     * "no_data" stands in when no hash is stored, so callers never see null.
     */
    fun lastDisplayedVersionHash(): String =
        sharedPreferences.getString(PRENLY_CMP_VERSION_HASH, null) ?: "no_data"

    private fun saveDomainConsents(
        prenlyCmp: PrenlyCmp,
        consents: Map<Cmp.Purpose, Boolean>,
    ): Completable {
        // fromAction is lazy: nothing is written until subscription, and each subscription writes
        // again with a fresh timestamp.
        return Completable.fromAction {
            val serializedConsents = Json.encodeToString(
                MapSerializer(
                    serializer<Cmp.Purpose>(),
                    Boolean.serializer(),
                ),
                consents,
            )
            val atCurrent = System.currentTimeMillis()
            // Accept-all is checked first, so an empty or all-true map records an accept time; a
            // map in which every non-mandatory purpose is false records a reject time; a mixed map
            // records zero for both.
            val (atAcceptAll, atRejectAll) = when {
                (didUserAcceptedAll(consents)) -> iv4(atCurrent, 0L)
                (didUserRejectAll(consents)) -> iv4(0L, atCurrent)
                else -> iv4(0L, 0L)
            }
            // All five keys go in one edit, so a zero here overwrites any earlier accept-all or
            // reject-all time.
            sharedPreferences.edit()
                .putString(PRENLY_CMP_CONSENTS, serializedConsents)
                .putString(PRENLY_CMP_VERSION_HASH, prenlyCmp.versionHash)
                .putLong(PRENLY_CMP_CONSENT_TIMESTAMP, atCurrent)
                .putLong(PRENLY_CMP_ACCEPT_ALL_TIMESTAMP, atAcceptAll)
                .putLong(PRENLY_CMP_REJECT_ALL_TIMESTAMP, atRejectAll)
                .apply()
            cmpStorageUpdatesStream.onNext(PrenlyConsentStorageChange.ConsentsModified)
        }.subscribeOn(Schedulers.io())
    }

    private fun didUserAcceptedAll(consents: Map<Cmp.Purpose, Boolean>): Boolean {
        return consents.all { (_, isConsented) -> isConsented }
    }

    /**
     * Mandatory purposes are ignored, so {mandatory: true, ads: false} counts as rejecting all.
     */
    private fun didUserRejectAll(consents: Map<Cmp.Purpose, Boolean>): Boolean {
        return consents
            .filterKeys { purpose -> !purpose.mandatory }
            .all { (_, isConsented) -> !isConsented }
    }

    companion object {
        private const val PRENLY_CMP_CONSENTS = "prenlycmp_consents"
        private const val PRENLY_CMP_VERSION_HASH = "prenlycmp_versionHash"
        private const val PRENLY_CMP_CONSENT_TIMESTAMP = "prenlycmp_consentTimestamp"
        private const val PRENLY_CMP_ACCEPT_ALL_TIMESTAMP = "prenlycmp_acceptAllTimestamp"
        private const val PRENLY_CMP_REJECT_ALL_TIMESTAMP = "prenlycmp_rejectAllTimestamp"

        /**
         * The first read happens without the lock and is checked again inside it. The Context from
         * the first call is kept, and later calls' Context is ignored.
         */
        fun instance(context: Context) = instance
            ?:
            synchronized(this) {
                instance ?: PrenlyConsentStorage(context).also { prenlyConsentStorage ->
                    instance = prenlyConsentStorage
                }
            }

        private var instance: PrenlyConsentStorage? = null
    }
}
