/*
 * Sets up the domain's JSON to skip unknown keys and registers no default or fallback
 * deserializer, so a value of an unknown polymorphic type fails to read.
 */
package se.synenia.prenly.domain.serialization

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.JsonBuilder

/** The domain's JSON: keys the app does not know are skipped. */
fun configure(builder: JsonBuilder): Any {
    builder.ignoreUnknownKeys = true
    return Unit
}

/** The domain knows no default type: a value of an unknown type gets no serializer, so reading it fails. */
fun defaultDeserializer(type: String?): DeserializationStrategy<Any>? = null

/** Nor a fallback type for it. */
fun fallbackDeserializer(type: String?): DeserializationStrategy<Any>? = null
