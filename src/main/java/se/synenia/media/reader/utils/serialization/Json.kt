/*
 * A JSON builder setup that turns on ignoreUnknownKeys and returns Unit typed as Any.
 */
package se.synenia.media.reader.utils.serialization

import kotlinx.serialization.json.JsonBuilder

/** The reader's JSON: keys the app does not know are skipped. */
fun configureJson(builder: JsonBuilder): Any {
    builder.ignoreUnknownKeys = true
    return Unit
}
