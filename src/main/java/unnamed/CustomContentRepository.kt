/*
 * Fetches and decodes the whole custom content map on the first lookup, ignoring unknown JSON
 * keys, and answers later lookups from that map.
 */
package unnamed

import java.io.IOException
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import se.synenia.media.reader.net.SyneniaContentApi
import se.synenia.prenly.domain.model.CustomContent

/**
 * The custom content collection from the content API, fetched on first use and then kept.
 */
class CustomContentRepository {

    @Volatile
    private var collection: Map<String, CustomContent>? = null

    @Throws(IOException::class)
    fun getCustomContent(key: String?): CustomContent? {
        // A failed fetch or decode leaves collection null, so the next call tries again; an absent
        // or null key gives null.
        val loaded = collection ?: Json { ignoreUnknownKeys = true }
            .decodeFromString(MapSerializer(String.serializer(), CustomContent.serializer()), SyneniaContentApi.getCustomContent())
            .also { collection = it }
        return loaded[key]
    }
}
