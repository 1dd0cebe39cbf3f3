/*
 * Analytics reporting. AnalyticsReporter is one destination, with consent setup and one log call
 * per event, and the parameter classes carry each event's values. The block classes are functions
 * that fill an EventBuilder. ParamsBlock serializes its parameters and copies every field under
 * its snake_case name, while the hand-written blocks put fixed keys one at a time. AnalyticsTarget
 * and AlternateAnalyticsTarget are parcelable records of stopped article audio and a stopped
 * podcast episode, written field by field.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNamingStrategy
import kotlinx.serialization.json.jsonObject
import se.synenia.media.reader.consentmanagement.ConsentManagementReport

/** One analytics destination: consent, and one log call per event. */
interface AnalyticsReporter {
    fun setupConsent(cpConsentGranted: Boolean, statisticsOptOut: Boolean)
    fun setConsentReport(consentReport: ConsentManagementReport)
    fun dispatch()
    fun logAppOpen(params: AppOpenParams)
    fun logArticleAudioStart(params: ArticleAudioStartParams)
    fun logArticleAudioStop(params: ArticleAudioStopParams)
    fun logArticleOpen(params: ArticleOpenParams)
    fun logArticleView(params: ArticleViewParams)
    fun logBannerClick(params: BannerClickParams)
    fun logExternalAudioStart(params: ExternalAudioStartParams)
    fun logExternalAudioStop(params: ExternalAudioStopParams)
    fun logFavoriteAdded(params: FavoriteChangedParams)
    fun logFavoriteRemoved(params: FavoriteChangedParams)
    fun logPodcastEpisodeStart(params: PodcastEpisodeStartParams)
    fun logPodcastEpisodeStop(params: PodcastEpisodeStopParams)
    fun logPublicationOpen(params: PublicationOpenParams)
    fun logPushNotificationOpen(params: PushNotificationOpenParams)
    fun logReplicaBoxLinkClick(params: ReplicaBoxLinkClickParams)
    fun logReplicaBoxLinkView(params: ReplicaBoxLinkViewParams)
    fun logReplicaPageOpen(params: ReplicaPageOpenParams)
    fun logReplicaPagesView(params: ReplicaPagesViewParams)
    fun logTitleOpen(params: TitleOpenParams)
    fun logTitlesOverviewOpen(params: TitlesOverviewOpenParams)
}

/**
 * Has no fields, so its block adds no properties.
 */
@Serializable class AppOpenParams
@Serializable data class ArticleAudioStartParams(val titleUid: String, val publicationUid: String, val articleUid: String)
@Serializable data class ArticleOpenParams(val titleUid: String, val publicationUid: String, val articleUid: String)
@Serializable data class ArticleViewParams(val titleUid: String, val publicationUid: String, val articleUid: String)
@Serializable data class ExternalAudioStartParams(val url: String)
@Serializable data class ExternalAudioStopParams(val url: String, val playedDuration: Int)
@Serializable data class FavoriteChangedParams(val titleUid: String)
@Serializable data class PodcastEpisodeStartParams(val podcastUid: String, val episodeUid: String)
/**
 * audioDuration may be null; paramsJson then writes JSON null under audio_duration rather than
 * leaving the key out.
 */
@Serializable data class PodcastEpisodeStopParams(
    val podcastUid: String, val episodeUid: String, val playbackPosition: Int, val audioDuration: Int?, val playedDuration: Int,
)
@Serializable data class PublicationOpenParams(val titleUid: String, val publicationUid: String)
@Serializable data class PushNotificationOpenParams(val notificationId: String)
@Serializable data class ReplicaBoxLinkClickParams(val titleUid: String, val publicationUid: String, val pageNumber: Int, val url: String)
@Serializable data class ReplicaBoxLinkViewParams(val titleUid: String, val publicationUid: String, val pageNumber: Int, val url: String)
/**
 * pageNumbers goes in as one JSON array under page_numbers, not as separate keys.
 */
@Serializable data class ReplicaPagesViewParams(val titleUid: String, val publicationUid: String, val pageNumbers: List<Int>)
@Serializable data class TitleOpenParams(val titleUid: String)
@Serializable class TitlesOverviewOpenParams

/**
 * SnakeCase derives each key from the property name, for example playedDuration to
 * played_duration. No other settings are changed, so null fields are written as JSON null.
 */
private val paramsJson = Json { namingStrategy = JsonNamingStrategy.SnakeCase }

/** Puts each parameter into the event's properties under its snake_case name. */
open class ParamsBlock<P>(private val params: P, private val serializer: KSerializer<P>) : (EventBuilder) -> Unit {
    /**
     * Encodes params to a JSON object and copies every entry into properties, replacing any key of
     * the same name already there. Example: TitleOpenParams("t1") adds title_uid with "t1", and a
     * class with no fields adds nothing.
     */
    override fun invoke(builder: EventBuilder) = builder.properties.putAll(paramsJson.encodeToJsonElement(serializer, params).jsonObject)
}

class AppOpenBlock(p: AppOpenParams) : ParamsBlock<AppOpenParams>(p, AppOpenParams.serializer())
class ArticleAudioStartBlock(p: ArticleAudioStartParams) : ParamsBlock<ArticleAudioStartParams>(p, ArticleAudioStartParams.serializer())
class ArticleOpenBlock(p: ArticleOpenParams) : ParamsBlock<ArticleOpenParams>(p, ArticleOpenParams.serializer())
class ArticleViewBlock(p: ArticleViewParams) : ParamsBlock<ArticleViewParams>(p, ArticleViewParams.serializer())
class ExternalAudioStartBlock(p: ExternalAudioStartParams) : ParamsBlock<ExternalAudioStartParams>(p, ExternalAudioStartParams.serializer())
class ExternalAudioStopBlock(p: ExternalAudioStopParams) : ParamsBlock<ExternalAudioStopParams>(p, ExternalAudioStopParams.serializer())
/** Kind 2 (added) and 3 (removed) carry the same parameters; the event name tells them apart. */
class FavoriteChangeBlock(p: FavoriteChangedParams, kind: Int) : ParamsBlock<FavoriteChangedParams>(p, FavoriteChangedParams.serializer())
class PodcastEpisodeStartBlock(p: PodcastEpisodeStartParams) : ParamsBlock<PodcastEpisodeStartParams>(p, PodcastEpisodeStartParams.serializer())
class PodcastEpisodeStopBlock(p: PodcastEpisodeStopParams) : ParamsBlock<PodcastEpisodeStopParams>(p, PodcastEpisodeStopParams.serializer())
class PublicationOpenBlock(p: PublicationOpenParams) : ParamsBlock<PublicationOpenParams>(p, PublicationOpenParams.serializer())
class PushNotificationOpenBlock(p: PushNotificationOpenParams) : ParamsBlock<PushNotificationOpenParams>(p, PushNotificationOpenParams.serializer())
class ReplicaBoxLinkClickBlock(p: ReplicaBoxLinkClickParams) : ParamsBlock<ReplicaBoxLinkClickParams>(p, ReplicaBoxLinkClickParams.serializer())
class ReplicaBoxLinkViewBlock(p: ReplicaBoxLinkViewParams) : ParamsBlock<ReplicaBoxLinkViewParams>(p, ReplicaBoxLinkViewParams.serializer())
class ReplicaPagesViewBlock(p: ReplicaPagesViewParams) : ParamsBlock<ReplicaPagesViewParams>(p, ReplicaPagesViewParams.serializer())
class TitleOpenBlock(p: TitleOpenParams) : ParamsBlock<TitleOpenParams>(p, TitleOpenParams.serializer())

/** An event with no parameters of its own. */
class StaticEventBlock(kind: Int) : (EventBuilder) -> Unit {
    // Leaves the builder unchanged; the event carries no properties.
    override fun invoke(builder: EventBuilder) = Unit
}

/**
 * Keys are written by hand, not derived from property names, so renaming a field of
 * ArticleAudioStopParams leaves the reported key as it is. Eleven keys are always put, nullable
 * values included.
 */
class ArticleAudioStopBlock(private val p: ArticleAudioStopParams) : (EventBuilder) -> Unit {
    override fun invoke(builder: EventBuilder) = with(builder) {
        put("title_uid", p.titleUid); put("title_slug", p.titleSlug); put("publication_date", p.publicationDate)
        put("publication_slug", p.publicationSlug); put("publication_uid", p.publicationUid); put("article_uid", p.articleUid)
        put("article_name", p.articleName); put("article_slug", p.articleSlug); put("playback_position", p.playbackPosition)
        put("audio_duration", p.audioDuration); put("played_duration", p.playedDuration)
    }
}

/**
 * Nine fixed keys written by hand, in the same way as ArticleAudioStopBlock.
 */
class ReplicaPageOpenBlock(private val p: ReplicaPageOpenParams) : (EventBuilder) -> Unit {
    override fun invoke(builder: EventBuilder) = with(builder) {
        put("title_uid", p.titleUid); put("title_slug", p.titleSlug); put("publication_uid", p.publicationUid)
        put("publication_slug", p.publicationSlug); put("page_number", p.pageNumber); put("part_slug", p.partSlug)
        put("publication_date", p.publicationDate); put("page_view_id", p.pageViewId); put("url", p.url)
    }
}

/**
 * Only banner_type and destination_url are reported.
 */
class BannerClickBlock(private val p: BannerClickParams) : (EventBuilder) -> Unit {
    override fun invoke(builder: EventBuilder) = with(builder) {
        put("banner_type", p.bannerType); put("destination_url", p.destinationUrl)
    }
}

/** An article whose audio stopped playing (AnalyticsInvoker variant 0). */
data class AnalyticsTarget(
    val titleUid: String, val titleSlug: String?, val publicationDate: String?, val publicationSlug: String,
    val publicationUid: String, val articleUid: String, val articleName: String?, val articleSlug: String,
) : Parcelable {
    override fun describeContents() = 0
    /**
     * Writes the eight fields as strings in declared order, nulls included. A reader must take
     * them back in exactly this order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) =
        listOf(titleUid, titleSlug, publicationDate, publicationSlug, publicationUid, articleUid, articleName, articleSlug).forEach(dest::writeString)
}

/** A podcast episode that stopped playing (AnalyticsInvoker's other variant). */
data class AlternateAnalyticsTarget(val podcastUid: String, val episodeUid: String) : Parcelable {
    override fun describeContents() = 0
    /**
     * Writes podcastUid then episodeUid; a reader must keep that order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = listOf(podcastUid, episodeUid).forEach(dest::writeString)
}

/** A replica page view of a publication; the page number comes with it (DispatchingLambda kind 0). */
data class ReportRequest(
    val titleUid: String, val titleSlug: String, val publicationUid: String?, val publicationSlug: String,
    val partSlug: String?, val publicationDate: String, val pageViewId: String, val url: String?,
)
