/*
 * Models the user consent and user ids that are sent as JSON, with the constructors a deserializer
 * calls and serializers for grants and visit ids. The secondary constructors take a bitmask of the
 * elements read. When a required bit is clear they throw kotlinx.serialization's missing-field
 * exception before building anything, which is why the file opts in to its internal API.
 */
@file:OptIn(InternalSerializationApi::class)

package unnamed

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.throwMissingFieldException
import se.synenia.media.reader.consentmanagement.ConsentManagementReport

/**
 * se.synenia.prenly.prenlytics.sender.entity.SenderUserConsent: the user's consent as the sender
 * sends it, JSON through SenderUserConsentSerializer. Every element is required.
 */
data class SenderUserConsent(
    @JvmField val cmp: String,
    @JvmField val prenlyPurposeGrants: Grants?,
    @JvmField val cmpPurposeGrants: Grants?,
    @JvmField val cmpVendorGrants: Grants?,
    @JvmField val tcString: String?,
) {
    /**
     * Mask 31 asks for the five low bits, one per element, so every element must have been read;
     * e.g. seen 15 lacks bit 16 and throws. The check runs inside also, before the !! on cmp.
     */
    constructor(seen: Int, cmp: String?, prenlyPurposeGrants: Grants?, cmpPurposeGrants: Grants?, cmpVendorGrants: Grants?, tcString: String?) :
        this(cmp.also { if (seen and 31 != 31) throwMissingFieldException(seen, 31, SenderUserConsentSerializer.INSTANCE.descriptor) }!!,
            prenlyPurposeGrants, cmpPurposeGrants, cmpVendorGrants, tcString)

    /**
     * of turns a CMP report into consent. Feature keys are objects, so each is replaced by its id
     * before splitting, and any null map gives null grants.
     */
    companion object {
        /** The consent of a CMP report: its vendor id, per app purpose, CMP purpose and vendor. */
        fun of(report: ConsentManagementReport) = SenderUserConsent(
            report.vendorId,
            Grants.of(report.features?.mapKeys { it.key.id }),
            Grants.of(report.purposes),
            Grants.of(report.services),
            report.consentString,
        )
    }
}

/** The ids granted and denied. */
@Serializable
data class Grants(val granted: List<String>, val denied: List<String>) {
    companion object {
        /**
         * Each list keeps the map's iteration order; e.g. {a=true, b=false, c=true} gives granted
         * [a, c] and denied [b], and an empty map gives two empty lists.
         */
        fun of(grants: Map<String, Boolean>?) =
            grants?.let { Grants(it.filterValues { v -> v }.keys.toList(), it.filterValues { v -> !v }.keys.toList()) }
    }
}

object GrantsSerializer : KSerializer<Grants> by Grants.serializer()

/**
 * se.synenia.prenly.prenlytics.sender.entity.SenderUserData, JSON through
 * SenderUserDataSerializer: visit_id is required, the other ids default to null.
 */
data class SenderUserData(
    @JvmField val visitId: VisitIdentifier,
    @JvmField val userId: String? = null,
    @JvmField val customerNumber: String? = null,
    @JvmField val clientId: String? = null,
) {
    /**
     * Mask 1 requires only the lowest bit: seen 14 lacks it and throws, while the other three ids
     * are taken as passed, null included.
     */
    constructor(seen: Int, visitId: VisitIdentifier?, userId: String?, customerNumber: String?, clientId: String?) :
        this(visitId.also { if (seen and 1 == 0) throwMissingFieldException(seen, 1, SenderUserDataSerializer.INSTANCE.descriptor) }!!,
            userId, customerNumber, clientId)
}

data class VisitIdentifier(val value: String)

/** A visit id is a plain JSON string. */
object VisitIdentifierSerializer : KSerializer<VisitIdentifier> {
    override val descriptor = PrimitiveSerialDescriptor("VisitIdentifier", PrimitiveKind.STRING)
    override fun serialize(encoder: Encoder, value: VisitIdentifier) = encoder.encodeString(value.value)
    override fun deserialize(decoder: Decoder) = VisitIdentifier(decoder.decodeString())
}
