/*
 * Writes a Date as year-month-day text and reads it back, turning a parse failure into a
 * SerializationException.
 */
package unnamed

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * A date as "yyyy-MM-dd" text.
 */
object DateSerializer : KSerializer<Date> {
    override val descriptor = PrimitiveSerialDescriptor("unnamed.DateSerializer", PrimitiveKind.STRING)

    /**
     * A new format per call, since SimpleDateFormat keeps mutable state and must not be shared
     * across threads; the default time zone applies, so a decoded day starts at local midnight.
     */
    private fun format() = SimpleDateFormat("yyyy-MM-dd", Locale.US)

    override fun serialize(encoder: Encoder, value: Date) = encoder.encodeString(format().format(value))

    override fun deserialize(decoder: Decoder): Date = try {
        format().parse(decoder.decodeString())!!
    } catch (e: ParseException) {
        throw SerializationException(e.message)
    }
}
