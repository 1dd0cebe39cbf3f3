/*
 * Declares the serializable base of start page banner targets and BannerTargetGone, a single
 * stateless target.
 */
package se.synenia.storage.model.startpage.banner

import kotlinx.serialization.Serializable

/** Where a start page banner leads, told apart by its "type". An unknown or absent type reads as BannerTargetGone. */
@Serializable
abstract class BannerTargetStorageModel

@Serializable
object BannerTargetGone : BannerTargetStorageModel()
