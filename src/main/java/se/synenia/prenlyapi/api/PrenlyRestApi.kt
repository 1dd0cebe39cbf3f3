/*
 * Makes the Prenly API calls in two layers. ContextTokenAwarePrenlyRestApi builds each call's JSON
 * parameters, always including the context token, and sends them through SyneniaContentApi.call on
 * the io scheduler. It then reads the answer into a transfer object. PrenlyRestApiImpl creates a
 * new token-aware API for every call from the user's token at the time of calling, so a changed
 * token applies from the next call on. It then maps each transfer object to a domain type through
 * a ModelHelper entry.
 */
package se.synenia.prenlyapi.api

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import se.synenia.media.reader.net.SyneniaContentApi
import se.synenia.media.reader.usermanager.UserManager
import se.synenia.prenly.domain.model.FavoriteTransferList
import se.synenia.prenly.domain.model.Issue
import se.synenia.prenly.domain.model.PodcastEpisodeAudio
import se.synenia.prenly.domain.model.PodcastStartPageEpisode
import se.synenia.prenlyapi.api.model.IssueListTO
import se.synenia.prenlyapi.api.model.PodcastEpisodeAudioTO
import se.synenia.prenlyapi.api.model.PodcastStartPageEpisodeResultTO
import se.synenia.prenlyapi.api.model.TitleTransferListTO
import unnamed.DispatchingLambda
import unnamed.ModelHelper

/** The Prenly API's calls, each made through the content API with the context token (none when logged out). */
class ContextTokenAwarePrenlyRestApi(val contextToken: String?) {
    /**
     * Answer keys the transfer objects don't declare are skipped rather than failing the read.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Sends title_id as a number and issue_uids as a JSON array of strings in list order; an empty
     * list sends an empty array.
     */
    fun getIssueList(titleId: Int, issueUids: List<String>): Single<IssueListTO> = call("getIssueList", IssueListTO.serializer()) {
        put("title_id", titleId)
        putJsonArray("issue_uids") { issueUids.forEach { add(it) } }
    }

    fun getPodcastEpisodeAudio(guid: String): Single<PodcastEpisodeAudioTO> =
        call("getPodcastEpisodeAudio", PodcastEpisodeAudioTO.serializer()) { put("guid", guid) }

    fun getPodcastStartPageEpisodes(): Single<PodcastStartPageEpisodeResultTO> =
        call("getPodcastStartPageEpisodes", PodcastStartPageEpisodeResultTO.serializer()) {}

    fun getTitleTransferList(): Single<TitleTransferListTO> = call("getTitleTransferList", TitleTransferListTO.serializer()) {}

    /**
     * Example: getIssueList(3, listOf("a")) sends {"context_token": token, "title_id": 3,
     * "issue_uids": ["a"]}. With no token, context_token is sent as JSON null. The params block
     * runs after the token is put.
     */
    private fun <T : Any> call(method: String, reader: DeserializationStrategy<T>, params: JsonObjectBuilder.() -> Unit): Single<T> =
        Single.fromCallable {
            // fromCallable delays the request and decoding until subscription. A failed request,
            // or an answer missing a required field, reaches the subscriber as onError.
            json.decodeFromJsonElement(reader, SyneniaContentApi.call(method, buildJsonObject { put("context_token", contextToken); params() }))
        }.subscribeOn(Schedulers.io())
}

/** The app's Prenly API: each call made with the user's current token, its answer mapped to the domain's types. */
class PrenlyRestApiImpl(private val userManager: UserManager) {

    /** The issues of a title with the given uids. */
    fun getIssues(titleId: Int, issueUids: List<String>): Single<List<Issue>> =
        api<IssueListTO>(DispatchingLambda(issueUids, titleId, 5)).map(mapper(ModelHelper.ENTRY_26))

    fun getPodcastEpisodeAudio(guid: String): Single<PodcastEpisodeAudio> =
        api<PodcastEpisodeAudioTO> { it.getPodcastEpisodeAudio(guid) }.map(mapper(ModelHelper.ENTRY_24))

    fun getPodcastStartPageEpisodes(): Single<List<PodcastStartPageEpisode>> =
        api<PodcastStartPageEpisodeResultTO> { it.getPodcastStartPageEpisodes() }.map(mapper(ModelHelper.ENTRY_25))

    fun getTitleTransferList(): Single<FavoriteTransferList> = api<TitleTransferListTO> { it.getTitleTransferList() }.map(mapper(ModelHelper.ENTRY_2))

    /**
     * The cast to Single is checked at once, but its type argument is not. A lambda that returns
     * the wrong payload type fails later, when the value is used.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : Any> api(call: (ContextTokenAwarePrenlyRestApi) -> Any?): Single<T> =
        call(ContextTokenAwarePrenlyRestApi(userManager.userToken)) as Single<T>

    /**
     * The cast to Function is checked, but T and R are not. A ModelHelper entry that takes another
     * type fails with ClassCastException when map runs.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : Any, R : Any> mapper(helper: ModelHelper) = helper as Function<T, R>

    /**
     * callWithItems casts each uid to String, so a list holding anything else throws when the call
     * is built.
     */
    companion object {
        /** The default kind of DispatchingLambda: the items' issue list of the title. */
        @JvmStatic
        fun callWithItems(titleId: Int, issueUids: List<*>, api: ContextTokenAwarePrenlyRestApi): Any =
            api.getIssueList(titleId, issueUids.map { it as String })
    }
}
