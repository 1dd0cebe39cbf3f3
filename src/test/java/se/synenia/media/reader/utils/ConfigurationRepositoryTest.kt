/*
 * Tests ConfigurationRepository against the content server. A fetched config must reach the theme
 * stream, the configApplied stream, the media host and the consent module, and a changed config
 * must refresh the title cache. A config that cannot be parsed, with none kept, shows the
 * app_config_missing toast. A kept config lets a new repository start from it when the server
 * offers none. Before each test the main looper is drained and toasts cleared, so a startup toast
 * is not mistaken for the one under test.
 */
package se.synenia.media.reader.utils

import android.os.Looper
import contentapi.ContentApiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import se.synenia.media.reader.R
import se.synenia.media.reader.TestContentApi
import se.synenia.media.reader.consentmanagement.ConsentManagementModuleHolder
import se.synenia.media.reader.database.TitleCache
import se.synenia.media.reader.net.SyneniaContentApi
import se.synenia.prenly.domain.consentmanagement.NoCmp
import se.synenia.prenly.domain.consentmanagement.PrenlyCmp
import unnamed.ConfigurationRepository

@RunWith(RobolectricTestRunner::class)
class ConfigurationRepositoryTest {

    private val server = TestContentApi.server

    @Before
    fun clearStartToast() {
        shadowOf(Looper.getMainLooper()).idle()
        ShadowToast.reset()
    }

    @After
    fun reset() = TestContentApi.reset()

    @Test
    fun fetchedConfigReachesThemeStreamAndHandlers() {
        server.appConfig = """{"top_bar_background_color":"#112233","media_host":"media.example",""" +
            """"cmp":{"type":"prenly","version_hash":"h1","config":{"texts":{},"consent_expires_in":60}}}"""
        server.titles += ContentApiServer.Title(7001, "Seven", 1)
        val repo = ConfigurationRepositoryFactory.repo
        // Subscribes before reloading so every apply is recorded; test() records values without
        // blocking.
        val reloads = repo.configApplied.test()

        repo.reload().blockingAwait()

        // A fresh observer is expected to receive the current theme at once.
        repo.themeConfig.test().assertValue { it.topBarColors.topBarBackgroundColor == "#112233" }
        reloads.assertValue(true)
        assertEquals("media.example", SyneniaContentApi.mediaHost)
        assertEquals("h1", (ConsentManagementModuleHolder.cmp as PrenlyCmp).versionHash)
        // After the first apply, title 7001 is not in the cache yet, even though the server lists
        // it.
        assertNull(TitleCache.getTitle(7001))

        // A changed config forces the title cache to update; one without a CMP selects none.
        server.appConfig = """{"top_bar_background_color":"#445566"}"""
        repo.reload().blockingAwait()
        repo.themeConfig.test().assertValue { it.topBarColors.topBarBackgroundColor == "#445566" }
        assertEquals("Seven", TitleCache.getTitle(7001)?.name)
        assertEquals(NoCmp, ConsentManagementModuleHolder.cmp)
        // Two applies, each emitting true.
        reloads.assertValues(true, true)
    }

    @Test
    fun keptConfigStandsInForAFailedFetchElseTheConfigIsMissing() {
        server.appConfig = "not json"
        // "not json" cannot be parsed and no config was kept, so the missing-config toast is
        // expected once the looper runs.
        ConfigurationRepositoryFactory.repo.reload().blockingAwait()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_config_missing), ShadowToast.getTextOfLatestToast())

        ShadowToast.reset()
        server.appConfig = """{"top_bar_text_color":"#ABCDEF"}"""
        ConfigurationRepositoryFactory.repo.reload().blockingAwait()
        // With no config on the server, a new repository must start from the one kept by the
        // previous reload, and show no toast.
        server.appConfig = null
        val restarted = ConfigurationRepository(RuntimeEnvironment.getApplication())
        restarted.reload().blockingAwait()
        shadowOf(Looper.getMainLooper()).idle()
        restarted.themeConfig.test().assertValue { it.topBarColors.topBarTextColor == "#ABCDEF" }
        assertNull(ShadowToast.getLatestToast())
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = TestContentApi.install()
    }
}
