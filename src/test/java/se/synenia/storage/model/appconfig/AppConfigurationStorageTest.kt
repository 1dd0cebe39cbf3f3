/*
 * Decodes app configuration JSON through the shared appConfigurationJson format into
 * AppConfigurationStorage. It checks the defaults that fill absent keys and how the cmp block maps
 * to domain consent types.
 */
package se.synenia.storage.model.appconfig

import java.text.SimpleDateFormat
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import se.synenia.prenly.domain.consentmanagement.Cmp
import se.synenia.prenly.domain.consentmanagement.DidomiCmp

class AppConfigurationStorageTest {

    private fun decode(json: String) = appConfigurationJson.decodeFromString(AppConfigurationStorage.serializer(), json)

    @Test
    fun absentFieldsTakeTheirDefaults() {
        // The unknown "extra" key is accepted, so the format skips keys that have no field. Every
        // field not named in this JSON falls back to its default.
        val config = decode("""{"app_name":"Reader","sharing_enabled":true,"archive_datepicker_earliest_date":"2020-02-03","extra":1}""")
        assertEquals("Reader", config.appName)
        assertTrue(config.isSharingEnabled)
        assertFalse(config.isAppHasIssueSearch)
        assertEquals(SimpleDateFormat("yyyy-MM-dd", Locale.US).parse("2020-02-03"), config.archiveDatepickerEarliestDate)
        assertEquals(emptyList<Int>(), config.titlesWithAds)
        assertEquals(null, config.cmp)
        assertTrue(config.settings is Settings)
    }

    @Test
    fun cmpByTypeWithUnknownTypesReadAsNoCmp() {
        val didomi = decode("""{"cmp":{"type":"didomi","config":{"api_key":"k","vendor_ids_by_feature":{"ANALYTICS":["c:x"]}}}}""")
        assertEquals(DidomiCmp(DidomiCmp.Config("k", null, mapOf(Cmp.Feature.ANALYTICS to listOf("c:x")))), didomi.cmp!!.toDomain())
        // A cmp type other than didomi still decodes, and it maps to NoCmp instead of failing.
        assertEquals(se.synenia.prenly.domain.consentmanagement.NoCmp, decode("""{"cmp":{"type":"other"}}""").cmp!!.toDomain())
    }
}
