package se.synenia.storage.model.appconfig

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic
import kotlinx.serialization.modules.subclass
import se.synenia.prenly.domain.consentmanagement.Cmp
import se.synenia.prenly.domain.consentmanagement.DidomiCmp
import se.synenia.prenly.domain.consentmanagement.PrenlyCmp
import se.synenia.prenly.domain.model.color.ThemeConfig

/**
 * The CMP part of the app config, told apart by its "type". An unknown or absent type reads as
 * NoCmp.
 */
@Serializable
abstract class CmpStorageModel {
    /**
     * Each subclass builds its domain Cmp from its own stored fields.
     */
    abstract fun toDomain(): Cmp
}

@Serializable
@SerialName("didomi")
class DidomiCmpStorageModel(@SerialName("config") val config: DidomiCmp.Config) : CmpStorageModel() {
    override fun toDomain(): Cmp = DidomiCmp(config)
}

@Serializable
@SerialName("prenly")
class PrenlyCmpStorageModel(
    @SerialName("config") val config: PrenlyCmp.Config,
    @SerialName("version_hash") val versionHash: String,
) : CmpStorageModel() {
    /**
     * versionHash is required; a prenly CMP without version_hash fails to decode.
     */
    override fun toDomain(): Cmp = PrenlyCmp(config, versionHash)
}

@Serializable
class NoCmp : CmpStorageModel() {
    /**
     * Returns the domain's NoCmp object, a different type that shares this class's simple name.
     */
    override fun toDomain(): Cmp = se.synenia.prenly.domain.consentmanagement.NoCmp
}

@Serializable
abstract class Auth

@Serializable
class NoAuthModule : Auth()

@Serializable
class Favorites

@Serializable
class TabPage

@Serializable
class InAppProduct

@Serializable
class PushNotification

@Serializable
class StartPageData

@Serializable
abstract class Statistics

@Serializable
object UnknownStatisticsModule : Statistics()

@Serializable
class Settings

@Serializable
class TitlePage

@Serializable
class ContextToken

@Serializable
class UserPreferredTitle

@Serializable
class ForceLoginConfiguration

/**
 * Colors are kept as text and not checked; absent ones stay null.
 */
@Serializable
data class PodcastConfiguration(
    @SerialName("premium_label_color") val premiumLabelColor: String? = null,
    @SerialName("premium_label_background_color") val premiumLabelBackgroundColor: String? = null,
)

@Serializable
data class ButtonConfiguration(
    @SerialName("text_color") val textColor: String? = null,
    @SerialName("background_color") val backgroundColor: String? = null,
)

/**
 * Reads the app config: unknown keys are skipped and absent ones take their defaults.
 */
val appConfigurationJson = Json {
    ignoreUnknownKeys = true
    /**
     * Nullable fields missing from the JSON read as null, and nulls are left out when writing.
     */
    explicitNulls = false
    serializersModule = SerializersModule {
        polymorphic(CmpStorageModel::class) {
            subclass(DidomiCmpStorageModel::class)
            subclass(PrenlyCmpStorageModel::class)
            // Covers both an unknown type and a missing discriminator, so an unrecognized CMP
            // becomes the domain's NoCmp.
            defaultDeserializer { NoCmp.serializer() }
        }
        // No auth or statistics subclass is registered here, so through this Json every auth part
        // reads as NoAuthModule and every statistics part as UnknownStatisticsModule.
        polymorphic(Auth::class) { defaultDeserializer { NoAuthModule.serializer() } }
        polymorphic(Statistics::class) { defaultDeserializer { UnknownStatisticsModule.serializer() } }
    }
}

/**
 * The tab bar's third color is always null. Podcast and button colors are null when their
 * configuration block is absent.
 */
fun AppConfigurationStorage.toThemeConfig() = ThemeConfig(
    ThemeConfig.TopBarColors(topBarBackgroundColor, topBarTextColor),
    ThemeConfig.TabBarColors(tabBarBackgroundColor, tabBarSelectedTextColor, null),
    ThemeConfig.PodcastColors(podcastConfiguration?.premiumLabelColor, podcastConfiguration?.premiumLabelBackgroundColor),
    ThemeConfig.ButtonColors(buttonConfiguration?.textColor, buttonConfiguration?.backgroundColor),
)
