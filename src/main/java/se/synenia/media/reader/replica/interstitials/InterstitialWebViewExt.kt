/*
 * Configures the JSON parser to skip unknown keys in messages instead of failing to decode them.
 */
package se.synenia.media.reader.replica.interstitials

import kotlinx.serialization.json.JsonBuilder

/** JSON of the interstitial web view's messages: keys the app does not know are skipped. */
fun configureJson(builder: JsonBuilder): Any {
    builder.ignoreUnknownKeys = true
    return Unit
}
