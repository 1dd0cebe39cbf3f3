/*
 * Exercises classes that route a call by an int kind: DispatchingLambda, ArgBoundFunction (through
 * bound) and the ModelHelper entries. Each test builds a target, invokes a kind with its arguments
 * and checks the effect. That effect may show on the target, the test content server,
 * Koin-provided APIs or Robolectric's started activities. The server is installed once per class
 * and reset after every test, so issues and podcasts added in one test do not leak into the next.
 */
package unnamed

import android.content.Context
import android.widget.FrameLayout
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.sqlite.db.SupportSQLiteProgram
import contentapi.ContentApiServer.Article as ServerArticle
import contentapi.ContentApiServer.Issue as ServerIssue
import contentapi.ContentApiServer.Podcast
import contentapi.ContentApiServer.PodcastEpisode
import io.ktor.client.HttpClient
import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.respondOk
import io.ktor.client.request.get
import io.ktor.http.HeadersBuilder
import io.ktor.util.StringValuesBuilder
import java.io.File
import java.lang.reflect.Proxy
import java.util.concurrent.Executor
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.runBlocking
import org.joda.time.LocalDate
import org.junit.After
import org.junit.Assert.*
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.emptyParametersHolder
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import se.synenia.media.reader.TestContentApi
import se.synenia.media.reader.consentmanagement.PrenlyCmpModuleFactory
import se.synenia.media.reader.idleUntil
import se.synenia.media.reader.job.FetchThumbnailJob
import se.synenia.media.reader.reporting.model.ArticleViewData
import se.synenia.media.reader.reporting.model.ReplicaPagesViewData
import se.synenia.media.reader.screens.adapter.PublicationPreviewAdapter
import se.synenia.media.reader.widget.startpage.ArticlesComponentPresenter
import se.synenia.media.reader.widget.startpage.TextComponentPresenter
import se.synenia.prenly.domain.configuration.model.HomePageConfiguration
import se.synenia.prenly.domain.model.*
import se.synenia.prenly.domain.model.net.ApiEmptyResponse
import se.synenia.prenly.domain.model.net.ApiError
import se.synenia.prenly.domain.model.startpage.ArticlesParams
import se.synenia.prenly.domain.response.EmptyResponse
import se.synenia.prenlyapi.api.ContextTokenAwarePrenlyRestApi
import se.synenia.prenlyapi.api.PrenlyRestApiImpl
import se.synenia.prenlyapi.api.model.*
import se.synenia.storage.model.appconfig.StartPageData

@RunWith(RobolectricTestRunner::class)
class DispatchersTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = TestContentApi.server
    private val koin = GlobalContext.get()

    @After
    fun reset() = TestContentApi.reset()

    /**
     * Wraps target in an ArgBoundFunction for the given kind, invokes it with two arguments and
     * returns whatever that kind returns.
     */
    private fun bound(target: Any, kind: Int, first: Any?, second: Any?) = ArgBoundFunction(target, kind).invoke(first, second)

    @Test
    fun analyticsKindsForwardReportsAndReadThemBackInBatches() {
        val component = AnalyticsComponent(app, CoroutineScope(Dispatchers.Unconfined))
        val reporter = PrenlyAnalyticsReporter(app).apply { analyticsComponent = component }
        // An empty table gives no batch, not an empty one.
        assertNull(component.batchReader.readBatch(5))
        repeat(3) { DispatchingLambda(ReportRequest("t", "ts", null, "ps", null, "2024-05-01", "v$it", null), it + 1, 0).invoke(reporter) }
        val batch = component.batchReader.readBatch(2)!!
        // readBatch(2) returns the two oldest of the three events, in insertion order.
        assertEquals(listOf("1", "2"), batch.events.map { (it as TrackedEvent).properties["page_number"].toString() })
        assertEquals(listOf("replica_page_open"), batch.events.map { (it as TrackedEvent).name }.distinct())
        // No consent report was set, so the batch carries neither a client id nor consent.
        assertEquals(null to null, batch.clientId to batch.userConsent)
    }

    @Test
    fun otherDispatchingKindsReachTheirTargets() {
        val binds = mutableListOf<String>()
        // The proxy records each SupportSQLiteProgram call as a method name and its arguments
        // instead of binding a real statement.
        val program = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(SupportSQLiteProgram::class.java)) { _, m, args ->
            binds += "${m.name} ${args?.toList()}"; null
        } as SupportSQLiteProgram
        DispatchingLambda(7L, 2, 1).invoke(program)
        DispatchingLambda(null, 0, 1).invoke(program)
        // Kind 1 binds the value at the given number plus one, so 2 becomes index 3 and 0 becomes
        // 1. A null value binds null.
        assertEquals(listOf("bindLong [3, 7]", "bindNull [1]"), binds)

        server.issues += listOf(ServerIssue(1, "a", "A", "2024-05-01"), ServerIssue(1, "b", "B", "2024-05-02"), ServerIssue(2, "c", "C", "2024-05-03"))
        // Kind 5 asks the server for slugs b and c under 1. Only b carries 1 on the server, so c
        // is dropped.
        val list = DispatchingLambda(listOf("b", "c"), 1, 5).invoke(ContextTokenAwarePrenlyRestApi("tok")) as io.reactivex.rxjava3.core.Single<*>
        assertEquals(IssueListTO(listOf(IssueTO(1, "b", "B", "2024-05-02"))), list.blockingGet())
        assertEquals(listOf(Issue(1, "a", "A", "2024-05-01")), koin.get<PrenlyRestApiImpl>().getIssues(1, listOf("a")).blockingGet())
    }

    @Test
    fun modelHelperMapsApiAnswersAndConfigResults() {
        val data = StartPageData()
        val config = AppConfig("Frequent_Publications", data, "home", "settings")
        val error = IllegalStateException("offline")
        assertEquals(listOf(true, HomePageConfiguration(data, "home", null, true, false), "settings"),
            listOf(5, 6, 7).map { ModelHelper(it).apply(AppConfigLoaded(config, null, true, false)) })
        // A failed load gives a configuration with no data and the error set, and its two flags
        // are the reverse of the loaded case.
        assertEquals(HomePageConfiguration(null, null, error, false, true), ModelHelper.ENTRY_6.apply(AppConfigFailed(error, false)))
        assertEquals(ApiEmptyResponse.Failure(ApiError("offline")), ModelHelper.ENTRY_11.apply(error))
        // assertSame because EmptyResult maps to the EmptyResponse object itself.
        assertSame(EmptyResponse, ModelHelper.ENTRY_23.apply(EmptyResult))
        assertEquals(PodcastEpisodeAudio("u"), ModelHelper.ENTRY_24.apply(PodcastEpisodeAudioTO("u")))
        val episode = PodcastStartPageEpisodeTO("s", "g", "cs", "Channel", null, "Ep", null, null, "2024-05-01", 3, true, false, AudioTO(60, 9), "a.mp3")
        // Besides copying fields, entry 25 parses the date string into a Joda LocalDate and turns
        // AudioTO into Audio.
        assertEquals(listOf(PodcastStartPageEpisode("s", "g", "cs", "Channel", null, "Ep", null, null, LocalDate(2024, 5, 1), 3, true, false, Audio(60, 9), "a.mp3")),
            ModelHelper.ENTRY_25.apply(PodcastStartPageEpisodeResultTO(listOf(episode))))
        assertEquals(listOf(Issue(1, "i", "I", null)), ModelHelper.ENTRY_26.apply(IssueListTO(listOf(IssueTO(1, "i", "I")))))
        assertEquals(FavoriteTransferList(listOf(1), listOf(2)), ModelHelper.ENTRY_2.apply(TitleTransferListTO(listOf(1), listOf(2))))

        server.podcasts += Podcast("daily", "Daily", "", listOf(PodcastEpisode("g1", "Morning talk", "2024-05-01", 90, "/audio/g1.mp3")))
        val api = koin.get<PrenlyRestApiImpl>()
        assertEquals(listOf("Morning talk"), api.getPodcastStartPageEpisodes().blockingGet().map { it.title })
        assertEquals(PodcastEpisodeAudio("/audio/g1.mp3"), api.getPodcastEpisodeAudio("g1").blockingGet())
    }

    @Test
    fun modelHelperLibraryMembers() {
        val helper = ModelHelper.ENTRY_12
        // parseDescriptor and toDescriptor round-trip JVM type descriptors: a two-dimensional
        // String array, int, void and a class type.
        assertEquals("[[Ljava/lang/String;", ModelHelper.toDescriptor(ModelHelper.parseDescriptor("[[Ljava/lang/String;")))
        assertEquals(listOf("I", "V", "Lx/Y;"), listOf("I", "V", "Lx/Y;").map { ModelHelper.toDescriptor(ModelHelper.parseDescriptor(it)) })
        assertEquals(ModalityKind.entries.map { ClassModality.valueOf(it.name) } + ClassModality.FINAL,
            (ModalityKind.entries + null).map { ModelHelper.toModality(it) })
        val lower = SimpleTypeValue("L")
        val proto = TypeProto { it === JvmExtensions.RAW_TYPE }
        // With the raw-type extension and the platform type id, the result is a raw type. Another
        // id gives an error type listing the id and both bounds. Without the extension, the result
        // is a plain flexible type.
        assertEquals(RawTypeValue(lower, lower), helper.createFlexibleType(proto, "kotlin.jvm.PlatformType", lower, lower))
        assertEquals(ErrorTypeValue(ErrorTypeKind.ERROR_FLEXIBLE_TYPE, listOf("x", "L", "L")), helper.createFlexibleType(proto, "x", lower, lower))
        assertEquals(FlexibleTypeValue(lower, lower), helper.createFlexibleType(TypeProto { false }, "kotlin.jvm.PlatformType", lower, lower))
        // Packs width 100 into the high 32 bits and height 40 into the low 32 bits as raw float
        // bits; radius packs 20 and 20 the same way.
        val size = (100f.toRawBits().toLong() shl 32) or 40f.toRawBits().toLong()
        val radius = (20f.toRawBits().toLong() shl 32) or 20f.toRawBits().toLong()
        assertEquals(RoundedShapeOutline(RoundedBounds(0f, 0f, 100f, 40f, radius, radius, radius, radius)),
            helper.createOutline(size, LayoutDirection.Ltr, Density(1f)))
        assertEquals(listOf(true, false, "FileSystem.SYSTEM", app.resources.displayMetrics.density),
            listOf(helper.accept(object : ClassDeclaration {}, object : FunctionDeclaration {}), helper.equivalent(1, 1), "$helper", helper.getDensity(app)))
        assertThrows(UnsupportedOperationException::class.java) { helper.getStatics() }
        val executor = Executor { it.run() }
        // create looks up the executor keyed by BackgroundExecutorMarker and Executor and wraps
        // that very executor in the dispatcher.
        val dispatcher = helper.create { if (it == QualifiedType(BackgroundExecutorMarker::class.java, Executor::class.java)) executor else null }
        assertSame(executor, (dispatcher as ExecutorCoroutineDispatcher).executor)
        var cleared = false
        helper.clear { cleared = true }
        assertTrue(cleared)

        val dir = File(app.cacheDir, "fs")
        // openWriter creates the missing parent folders before writing.
        helper.openWriter(File(dir, "a/b.txt")).use { it.write("hi".toByteArray()) }
        helper.moveFile(File(dir, "a/b.txt"), File(dir, "c.txt"))
        assertEquals(listOf(false, "hi"), listOf(helper.fileExists(File(dir, "a/b.txt")), File(dir, "c.txt").readText()))
        helper.deleteRecursively(dir)
        // deleteRecursively empties the folder but keeps it, so list() returns an empty array
        // rather than null.
        assertEquals(0, dir.list()!!.size)

        val seen = mutableListOf<String>()
        val client = HttpClient(MockEngine { respondOk("ok") })
        ModelHelper.ENTRY_1.attach(client, PrimaryComponent { seen += "request ${it.url.buildString()}" })
        ModelHelper.ENTRY_2.attach(client, SecondaryComponent { seen += "response ${it.status.value}" })
        runBlocking { client.get("https://example.org/a") }
        // Entry 1 attaches a request observer and entry 2 a response observer; the request is seen
        // before the 200 response.
        assertEquals(listOf("request https://example.org/a", "response 200"), seen)
    }

    @Test
    fun argBoundAppKinds() {
        // Kind 0 picks the article id at the given index, so 1 selects a2.
        assertEquals(ArticleViewParams("t", "p", "a2"), bound(ArticleViewData("t", listOf("a1", "a2")), 0, "p", 1))
        // Kind 1 lists as many pages as the data's count, starting from the given page: count 2
        // from page 3 gives 3 and 4.
        assertEquals(ReplicaPagesViewParams("t", "p", listOf(3, 4)), bound(ReplicaPagesViewData("t", 2), 1, "p", 3))
        assertTrue(koin.get<PrenlyRestApiImpl>() is PrenlyRestApiImpl && koin.get<PrenlyCmpModuleFactory>() is PrenlyCmpModuleFactory)
        assertSame(app, bound(app, 15, koin.scopeRegistry.rootScope, emptyParametersHolder()))
        val downloaded = mapOf("a" to 1L, "b" to 2L)
        // Kind 5 compares two issues by their values in the map. a (1) against b (2) gives 1, and
        // the reverse gives -1. x, absent from the map, against a gives 1.
        assertEquals(listOf(1, -1, 1), listOf("a" to "b", "b" to "a", "x" to "a").map { (x, y) -> bound(downloaded, 5, IssueInfo(x, 1), IssueInfo(y, 1)) })
        // Kind 22 formats the string with the list's items as its arguments.
        assertEquals("3 pages of x", bound(StringResolver(app), 22, "%d pages of %s", listOf(3, "x")))

        val results = mutableListOf<Map<Media, Boolean>>()
        val file = File(app.cacheDir, "thumb.jpg").apply { writeText("jpg") }
        val media = listOf(Media("m1", file.toURI().toString()), Media("m2", "${server.url}/missing.jpg"))
        FetchThumbnailJob(app.cacheDir, media, results::add).run()
        // The job reports once, with a map covering every media item. m1 is copied to a cache file
        // named after its id. m2, missing on the server, is false.
        assertEquals(listOf(mapOf(media[0] to true, media[1] to false)), results)
        assertEquals("jpg", File(app.cacheDir, "m1").readText())

        val adapter = PublicationPreviewAdapter(listOf(IssueInfo("a", 1, name = "A"), IssueInfo("b", 1, name = "B")))
        bound(adapter, 20, adapter.getItemId(1), "50%")
        val holder = adapter.onCreateViewHolder(FrameLayout(app), 0).also { adapter.onBindViewHolder(it, 1) }
        // Kind 20 stored progress text for the item with that id, and the bound row shows it after
        // the name.
        assertEquals("B · 50%", holder.text.text.toString())

        bound(TextComponentPresenter("text"), 10, app as Context, "https://example.org/t")
        assertEquals("https://example.org/t", shadowOf(app).nextStartedActivity.dataString)
        server.issues += ServerIssue(1, "i1", "I1", "2024-05-01", articles = listOf(ServerArticle(12, "Twelve")))
        bound(ArticlesComponentPresenter(ArticlesParams(), 9), 11, IssueIdentifier(1, "i1"), 12L)
        // The article activity is not started at once, so the test waits for it.
        idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(12, shadowOf(app).nextStartedActivity.getIntExtra("article_id", 0))
    }

    @Test
    fun argBoundLibraryKinds() {
        val job = Job()
        val name = CoroutineName("a")
        // SafeCollector is internal to kotlinx.coroutines, so it is built reflectively, with the
        // job plus the name as its context.
        val collector = Class.forName("kotlinx.coroutines.flow.internal.SafeCollector").constructors[0].newInstance(FlowCollector<Int> {}, job + name)
        // Kind 23 folds one context element into a count. The collector's own name adds one to 0,
        // and its own job adds one to 1. An equal but separate CoroutineName gives Int.MIN_VALUE
        // because elements are compared by identity.
        assertEquals(listOf(1, Int.MIN_VALUE, 2), listOf(0 to name, 0 to CoroutineName("a"), 1 to job).map { (n, e) -> bound(collector, 23, n, e) })
        // A job other than the collector's own throws.
        assertThrows(IllegalStateException::class.java) { bound(collector, 23, 0, Job()) }

        val headers = HeadersBuilder()
        bound(headers, 24, "A", listOf("1", "2"))
        bound(HeadersAccumulator(headers), 28, "B", listOf("3"))
        // Kinds 24 and 28 append every value under the name, directly or through a
        // HeadersAccumulator.
        assertEquals(listOf(listOf("1", "2"), listOf("3")), listOf("A", "B").map { headers.getAll(it) })
        val passed = mutableListOf<String>()
        val consumer: (String, String) -> Unit = { name, value -> passed += "$name=$value" }
        listOf("Date" to listOf("d1", "d2"), "Cookie" to listOf("a", "b"), "Accept" to listOf("x", "y"), "Content-Type" to listOf("t"))
            .forEach { (name, values) -> bound(consumer, 29, name, values) }
        // Kind 29 passes Date values one by one. It joins Cookie values with a semicolon and space
        // and other values with a comma, and it skips Content-Type.
        assertEquals(listOf("Date=d1", "Date=d2", "Cookie=a; b", "Accept=x,y"), passed)

        // Kind 25 finds the first of the given characters from the start index and returns its
        // index and length: ';' in "a;b" is at 1 with length 1. It returns null when none occurs.
        assertEquals(listOf(1 to 1, null), listOf("a;b", "ab").map { bound(charArrayOf(',', ';'), 25, it, 0) })
        // Kind 26 does the same with strings: "ab" in "xxab" is at 2 with length 2, and the comma
        // in "a,b,c" searched from 2 is at 3. A search with no match gives null.
        assertEquals(listOf(2 to 2, 1 to 1, 3 to 1, null), listOf(
            bound(listOf("ab", "a"), 26, "xxab", -1), bound(listOf("ab", ";"), 26, StringBuilder("x;y"), 0),
            bound(listOf(","), 26, "a,b,c", 2), bound(listOf("q", "r"), 26, "abc", 0)))
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = TestContentApi.install()
    }
}
