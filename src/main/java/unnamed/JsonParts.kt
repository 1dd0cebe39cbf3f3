/*
 * Supplies the JSON element descriptors, the two app serializer modules and a podcast type to the
 * serialization code. Descriptors are created on demand: DescriptorLambda picks one by kind, and
 * DeferredDescriptor runs such a lambda on its first member access, then forwards every call to
 * the result.
 */
package unnamed

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SealedSerializationApi
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.modules.SerializersModule
import se.synenia.storage.model.appconfig.appConfigurationJson
import se.synenia.storage.model.startpage.startPageJsonModule

// kotlinx-serialization-json internals and the app's serializer modules that PluginAndJsonLambda uses.

/** kotlinx-serialization-json's defer(): a descriptor made on first use. */
@OptIn(ExperimentalSerializationApi::class, SealedSerializationApi::class)
class DeferredDescriptor(deferred: () -> SerialDescriptor) : SerialDescriptor {
    /**
     * lazy is synchronized by default, so deferred runs once even when threads race; deferring
     * lets descriptors that contain each other, as an element within an array within an element,
     * be declared without recursing forever.
     */
    private val original by lazy(deferred)
    override val serialName get() = original.serialName
    override val kind get() = original.kind
    override val elementsCount get() = original.elementsCount
    override fun getElementName(index: Int) = original.getElementName(index)
    override fun getElementIndex(name: String) = original.getElementIndex(name)
    override fun getElementAnnotations(index: Int) = original.getElementAnnotations(index)
    override fun getElementDescriptor(index: Int) = original.getElementDescriptor(index)
    override fun isElementOptional(index: Int) = original.isElementOptional(index)
}

/** JsonElementSerializer's element descriptors: 19 JsonPrimitive, 20 JsonNull, 21 JsonLiteral, 22 JsonObject, 23 JsonArray. */
class DescriptorLambda(private val kind: Int) : () -> SerialDescriptor {
    /**
     * Every kind outside 19 to 22 falls to JsonArray, so kind 23 and also kind 5 give the array
     * descriptor.
     */
    override fun invoke(): SerialDescriptor = when (kind) {
        19 -> JsonPrimitive.serializer().descriptor
        20 -> JsonNull.serializer().descriptor
        21 -> PrimitiveSerialDescriptor("kotlinx.serialization.json.JsonLiteral", PrimitiveKind.STRING)
        22 -> JsonObject.serializer().descriptor
        else -> JsonArray.serializer().descriptor
    }
}

/** The start page's serializer module. */
object StartPageSerialModule {
    /**
     * lazy keeps the module untouched until the first read of value.
     */
    @JvmField val MODULE: Lazy<SerializersModule> = lazy { startPageJsonModule }
}

/** The app config's serializer module. */
object AppConfigSerialModule {
    @JvmField val MODULE: Lazy<SerializersModule> = lazy { appConfigurationJson.serializersModule }
}

/** A podcast, the type that a "Podcast" discriminator names. */
@Serializable
class PodcastModel
