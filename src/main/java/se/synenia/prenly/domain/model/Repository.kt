/*
 * Content API client. Each public method builds its params as a JSON object, names the remote
 * method and gives call a reader for the response. call runs SyneniaContentApi.call and the reader
 * inside Observable.fromCallable, so nothing is sent until subscription, and each subscription
 * sends the request again. Any exception, from the request or from decoding, becomes a DataResult
 * failure, and the work runs on the io scheduler, off the subscriber's thread.
 */
package se.synenia.prenly.domain.model

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import se.synenia.media.reader.net.SyneniaContentApi
import se.synenia.media.reader.screens.podcastdetails.PodcastDetails
import se.synenia.media.reader.screens.podcastepisode.PodcastEpisodeItem
import se.synenia.prenly.domain.model.net.DataResult
import se.synenia.prenly.domain.model.net.jsonrpc.TitlesRequestParams
import se.synenia.prenly.domain.model.startpage.ArticlesComponentData
import se.synenia.prenly.domain.response.EmptyResponse

/**
 * Requests to the content API. Each runs on the io scheduler and emits one DataResult; a failed
 * request emits a failure result rather than an error.
 */
class Repository {

    /**
     * Response fields not in a model are skipped; a missing field with no default still throws and
     * becomes a failure result.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * The response body is not read; success is EmptyResponse.
     */
    fun addFavorites(titleId: Int): Observable<DataResult<EmptyResponse>> =
        call("addFavorites", buildJsonObject { put("title_id", titleId) }) { EmptyResponse }

    fun removeFavorites(titleId: Int): Observable<DataResult<EmptyResponse>> =
        call("removeFavorites", buildJsonObject { put("title_id", titleId) }) { EmptyResponse }

    fun requestTitleTransferList(): Observable<DataResult<FavoriteTransferList>> =
        call("getTitleTransferList", JsonObject(emptyMap())) { json.decodeFromJsonElement(FavoriteTransferList.serializer(), it) }

    /**
     * Json leaves out default values when encoding, so TitlesRequestParams() goes out as {} and a
     * preferred title 7 as {"preferred_title_id": 7}.
     */
    fun requestTitles(params: TitlesRequestParams): Observable<DataResult<List<Title>>> =
        call("getTitles", json.encodeToJsonElement(TitlesRequestParams.serializer(), params)) {
            json.decodeFromJsonElement(ListSerializer(Title.serializer()), it)
        }

    fun transferFavorites(): Observable<DataResult<TransferredFavorites>> =
        call("transferFavorites", JsonObject(emptyMap())) { json.decodeFromJsonElement(TransferredFavorites.serializer(), it) }

    fun getPushRegistrationSettings(): Observable<DataResult<PushRegistrationSettings>> =
        call("getPushRegistrationSettings", JsonObject(emptyMap())) { json.decodeFromJsonElement(PushRegistrationSettings.serializer(), it) }

    fun setNotificationsEnabled(enabled: Boolean): Observable<DataResult<EmptyResponse>> =
        call("setNotificationsEnabled", buildJsonObject { put("enabled", enabled) }) { EmptyResponse }

    /**
     * Sends both fields in one object, for example {"topic_id": 4, "subscribed": true}.
     */
    fun setTopicSubscription(topicId: Int, subscribed: Boolean): Observable<DataResult<EmptyResponse>> =
        call("setTopicSubscription", buildJsonObject {
            put("topic_id", topicId)
            put("subscribed", subscribed)
        }) { EmptyResponse }

    fun getArticleAudioDetails(articleId: String): Observable<DataResult<ArticleAudioDetails>> =
        call("getArticleAudioDetails", buildJsonObject { put("article_id", articleId) }) {
            json.decodeFromJsonElement(ArticleAudioDetails.serializer(), it)
        }

    fun getStartPageComponentArticles(componentId: Int): Observable<DataResult<ArticlesComponentData>> =
        call("getStartPageComponentArticles", buildJsonObject { put("component_id", componentId) }) {
            json.decodeFromJsonElement(ArticlesComponentData.serializer(), it)
        }

    fun getIssue(identifier: IssueIdentifier): Observable<DataResult<Issue>> =
        call("getIssue", buildJsonObject {
            put("title_id", identifier.titleId)
            // A null issueId is sent as a JSON null.
            put("issue_id", identifier.issueId)
        }) { json.decodeFromJsonElement(Issue.serializer(), it) }

    /** The titles' issues, newest first. */
    fun getIssues(titleIds: List<Int>): Observable<DataResult<List<IssueInfo>>> =
        call("getIssues", buildJsonObject { putJsonArray("title_ids") { titleIds.forEach { add(it) } } }) {
            // title_ids goes out as a JSON array, so listOf(1, 2) is sent as [1, 2] and an empty
            // list as [].
            json.decodeFromJsonElement(ListSerializer(IssueInfo.serializer()), it)
        }

    /** A podcast and up to limit of its episodes from offset on. */
    fun getPodcastDetails(slug: String, offset: Int, limit: Int): Observable<DataResult<PodcastDetails>> =
        call("getPodcastDetails", buildJsonObject {
            // For paging, offset 20 with limit 10 asks for the episodes after the first 20, at
            // most 10 of them.
            put("podcast_slug", slug)
            put("offset", offset)
            put("limit", limit)
        }) { json.decodeFromJsonElement(PodcastDetails.serializer(), it) }

    fun getPodcastEpisode(guid: String): Observable<DataResult<PodcastEpisodeItem>> =
        call("getPodcastEpisode", buildJsonObject { put("episode_guid", guid) }) {
            json.decodeFromJsonElement(PodcastEpisodeItem.serializer(), it)
        }

    /**
     * Emits one DataResult and then completes. onErrorReturn turns an error into a value, so a
     * failed request reaches subscribers through onNext, not onError.
     */
    private fun <T> call(method: String, params: JsonElement, read: (JsonElement) -> T): Observable<DataResult<T>> =
        Observable.fromCallable { DataResult.success(read(SyneniaContentApi.call(method, params))) }
            .onErrorReturn { DataResult.failure(it) }
            .subscribeOn(Schedulers.io())
}
