/*
 * Drives PrenlyAnalyticsReporter against a real AnalyticsComponent and checks two things: the rows
 * in the component's event table and the lines the reporter logs. Each log call becomes a named
 * event whose properties are its params as JSON. Its extras hold the consent report once one has
 * been set. Consent settings, a missing component or a closed sender channel decide whether an
 * event is stored, logged as opted out or logged as an error. The last tests cover the JSON form
 * of the sender's user data and consent, and the equality and text of params objects.
 */
package unnamed

import app.cash.sqldelight.db.QueryResult
import co.touchlab.kermit.LogWriter
import co.touchlab.kermit.Logger
import co.touchlab.kermit.Severity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import se.synenia.media.reader.consentmanagement.ConsentManagementReport
import se.synenia.media.reader.reporting.Analytics
import se.synenia.prenly.domain.consentmanagement.Cmp

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Dispatchers.Unconfined starts the component's coroutines on the calling thread, which is why
     * each test can read the table right after its log calls.
     */
    private val component = AnalyticsComponent(context, CoroutineScope(Dispatchers.Unconfined))
    /**
     * Events reach the database only through the component set here; a reporter without one stores
     * nothing.
     */
    private val reporter = PrenlyAnalyticsReporter(context).apply { analyticsComponent = component }
    private val logs = mutableListOf<String>()

    @Before
    fun logToList() = Logger.setLogWriters(object : LogWriter() {
        override fun log(severity: Severity, message: String, tag: String, throwable: Throwable?) { logs += "$severity $tag: $message" }
    })

    /**
     * Runs a raw select on the event table in id order and joins each row's requested columns with
     * spaces. The column count is the number of commas plus one, so the default list reads indices
     * 0 to 2. A null column prints as null.
     */
    private fun stored(columns: String = "name, properties, extras") =
        component.database.eventQueries.select("SELECT $columns FROM event ORDER BY id", { c ->
            QueryResult.Value(buildList { while (c.next().value) add((0..columns.count { it == ',' }).joinToString(" ") { "${c.getString(it)}" }) })
        }).value

    @Test
    fun logCallsSendTheirNamedEventWithItsParametersAndTheConsentReport() {
        // Logged before any consent report, so its extras stay an empty object.
        reporter.logBannerClick(BannerClickParams("top", "https://example.org/a"))
        reporter.setConsentReport(ConsentManagementReport("prenly-cmp", mapOf("p1" to true, "p2" to false), null, mapOf(Cmp.Purpose.ANALYTICS to true), "tc"))
        reporter.logReplicaBoxLinkClick(ReplicaBoxLinkClickParams("t1", "p1", 3, "https://example.org/b"))
        reporter.logTitlesOverviewOpen(TitlesOverviewOpenParams())
        // The purpose map is split into granted and denied lists, and the Cmp purpose key is
        // written in lower case. Missing vendor grants stay null.
        val consent = """{"consent":{"cmp":"prenly-cmp","prenly_purpose_grants":{"granted":["analytics"],"denied":[]},""" +
            """"cmp_purpose_grants":{"granted":["p1"],"denied":["p2"]},"cmp_vendor_grants":null,"tc_string":"tc"}}"""
        assertEquals(listOf(
            """banner_click {"banner_type":"top","destination_url":"https://example.org/a"} {}""",
            """replica_box_link_click {"title_uid":"t1","publication_uid":"p1","page_number":3,"url":"https://example.org/b"} $consent""",
            "titles_overview_open {} $consent",
        ), stored())
        assertEquals("Debug Prenlytics: Prenlytics sent a new event with nane: `banner_click`", logs[0])
    }

    @Test
    fun optedOutEventsAreOnlyLoggedAndAConsentUpdateAppliesFromTheNextEvent() {
        // The app open below is logged as opted out and not stored, although the consent store
        // already holds these settings. The favorite removal after the second setupConsent is
        // stored.
        reporter.setupConsent(true, true)
        reporter.logAppOpen(AppOpenParams())
        assertEquals(ConsentUpdate(true, true), component.consentStore.state.flow.value.settings)
        reporter.setupConsent(true, false)
        reporter.logFavoriteRemoved(FavoriteChangedParams("t9"))
        assertEquals(listOf("""favorite_title_remove {"title_uid":"t9"} {}"""), stored())
        assertEquals("Debug Prenlytics: Prenlytics opt out a new event with name: `prenly_app_open`", logs[0])
    }

    @Test
    fun withoutAComponentNothingIsSentAndARefusedEventIsLoggedAsAnError() {
        // A reporter with no component writes nothing, not even a log line: logs ends up holding
        // only the error from the call after the channel closes.
        PrenlyAnalyticsReporter(context).apply { setupConsent(false, true); logAppOpen(AppOpenParams()) }
        // Closing the sender channel makes the next send fail, and the reporter logs that at Error
        // level instead of storing the event.
        component.sender.channel.close()
        reporter.logAppOpen(AppOpenParams())
        assertEquals(listOf("Error Prenlytics: Prenlytics can't send a new event with name: `prenly_app_open`"), logs)
        assertEquals(emptyList<String>(), stored())
    }

    @Test
    fun eventsWithEqualDataShareTheirRecordsSoTheyBatchTogether() {
        reporter.logTitleOpen(TitleOpenParams("t1"))
        reporter.logTitleOpen(TitleOpenParams("t2"))
        reporter.setConsentReport(ConsentManagementReport("didomi", null, null, null, null))
        reporter.logTitleOpen(TitleOpenParams("t3"))
        // All three events reuse row 1 for environment, visit and user data. The consent column
        // stays null until a report is set; after that, the third event points at consent row 1.
        assertEquals(listOf("1 1 1 null", "1 1 1 null", "1 1 1 1"), stored("env_id, visit_id, user_data_id, user_consent_id"))
    }

    @Test
    fun reportsReachTheReporterWithTheirCallersValues() {
        // The three numbers fill playback_position, audio_duration and played_duration in that
        // order. An AnalyticsTarget yields an article event, and an AlternateAnalyticsTarget
        // yields a podcast event.
        AnalyticsInvoker(AnalyticsTarget("t", null, "2024-05-01", "pub", "p", "a", null, "art"), 12, 300L, 40, 0).invoke(reporter)
        AnalyticsInvoker(AlternateAnalyticsTarget("pod", "ep"), 5, 60L, 6, 1).invoke(reporter)
        Analytics.forwardToReporter(ReportRequest("t", "ts", null, "ps", null, "2024-05-01", "v1", null), 7, reporter)
        assertEquals(listOf(
            """article_audio_stop {"title_uid":"t","title_slug":null,"publication_date":"2024-05-01","publication_slug":"pub",""" +
                """"publication_uid":"p","article_uid":"a","article_name":null,"article_slug":"art","playback_position":12,""" +
                """"audio_duration":300,"played_duration":40} {}""",
            """podcast_episode_stop {"podcast_uid":"pod","episode_uid":"ep","playback_position":5,"audio_duration":60,"played_duration":6} {}""",
            """replica_page_open {"title_uid":"t","title_slug":"ts","publication_uid":null,"publication_slug":"ps","page_number":7,""" +
                """"part_slug":null,"publication_date":"2024-05-01","page_view_id":"v1","url":null} {}""",
        ), stored())
    }

    @Suppress("UNCHECKED_CAST")
    @Test
    fun senderUserDataAndConsentRoundTripThroughJsonAndNeedTheirRequiredKeys() {
        val dataSerializer = SenderUserDataSerializer.INSTANCE as KSerializer<SenderUserData>
        val data = SenderUserData(VisitIdentifier("v1"), userId = "u1")
        // The null clientId is left out of the output, and decoding accepts the keys in any order.
        assertEquals("""{"visit_id":"v1","user_id":"u1"}""", Json.encodeToString(dataSerializer, data))
        assertEquals(data.copy(clientId = "c"), Json.decodeFromString(dataSerializer, """{"client_id":"c","user_id":"u1","visit_id":"v1"}"""))
        // Decoding without visit_id fails, so that key is required.
        assertThrows(MissingFieldException::class.java) { Json.decodeFromString(dataSerializer, """{"user_id":"u1"}""") }

        val consentSerializer = SenderUserConsentSerializer.INSTANCE as KSerializer<SenderUserConsent>
        val consent = SenderUserConsent("didomi", Grants(listOf("a"), emptyList()), null, null, null)
        val text = """{"cmp":"didomi","prenly_purpose_grants":{"granted":["a"],"denied":[]},"cmp_purpose_grants":null,""" +
            """"cmp_vendor_grants":null,"tc_string":null}"""
        // Unlike the user data, the consent writes its null fields out. Decoding still requires
        // tc_string to be present even when its value is null.
        assertEquals(text, Json.encodeToString(consentSerializer, consent))
        assertEquals(consent, Json.decodeFromString(consentSerializer, text))
        assertThrows(MissingFieldException::class.java) { Json.decodeFromString(consentSerializer, text.replace(""","tc_string":null""", "")) }
    }

    @Test
    fun paramsHashAndPrintEveryFieldInOrder() {
        val fields = listOf("t", null, "d", "ps", "pu", "a", null, "as", 4, null, 9)
        val stop = ArticleAudioStopParams("t", null, "d", "ps", "pu", "a", null, "as", 4, null, 9)
        // The hash folds the fields in declaration order as h * 31 + field hash, starting at 0,
        // with null counting as 0. For two fields a and b, that is hash(a) * 31 + hash(b).
        assertEquals(fields.fold(0) { h, f -> h * 31 + (f?.hashCode() ?: 0) }, stop.hashCode())
        assertEquals("ArticleAudioStopParams(titleUid=t, titleSlug=null, publicationDate=d, publicationSlug=ps, publicationUid=pu, " +
            "articleUid=a, articleName=null, articleSlug=as, playbackPosition=4, audioDuration=null, playedDuration=9)", stop.toString())
        // This differs only in audioDuration, null against 1, which shows that every field takes
        // part in equality.
        assertNotEquals(stop, ArticleAudioStopParams("t", null, "d", "ps", "pu", "a", null, "as", 4, 1, 9))
        val page = ReplicaPageOpenParams("t", "ts", null, "ps", 2, null, "d", "v", "u")
        assertEquals(listOf("t", "ts", null, "ps", 2, null, "d", "v", "u").fold(0) { h, f -> h * 31 + (f?.hashCode() ?: 0) }, page.hashCode())
        assertEquals("ReplicaPageOpenParams(titleUid=t, titleSlug=ts, publicationUid=null, publicationSlug=ps, pageNumber=2, " +
            "partSlug=null, publicationDate=d, pageViewId=v, url=u)", page.toString())
    }
}
