/*
 * Registers fallbacks for the start page's polymorphic parts and banner targets. A part or target
 * whose type is unknown or missing reads as StartPagePartEmpty or BannerTargetGone instead of
 * failing the read.
 */
package se.synenia.storage.model.startpage

import kotlinx.serialization.Serializable
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic
import se.synenia.storage.model.startpage.banner.BannerTargetGone
import se.synenia.storage.model.startpage.banner.BannerTargetStorageModel

/**
 * A start page part of the app config, told apart by its "type". An unknown or absent type reads as
 * StartPagePartEmpty.
 */
@Serializable
abstract class StartPagePartStorageModel

@Serializable
class StartPagePartEmpty : StartPagePartStorageModel()

/** The start page's polymorphic types with their fallbacks. */
val startPageJsonModule = SerializersModule {
    /**
     * No subclasses are registered here, so a Json using only this module reads every part as
     * empty.
     */
    polymorphic(StartPagePartStorageModel::class) {
        defaultDeserializer { StartPagePartEmpty.serializer() }
    }
    polymorphic(BannerTargetStorageModel::class) {
        defaultDeserializer { BannerTargetGone.serializer() }
    }
}
