/*
 * Tests how ThemeProvider follows the app config. Before any config it exposes the initial theme
 * and white button text. After a reload its flows carry the configured colours, with fallbacks
 * filling any colour the config leaves out. The reload blocks, but the provider's flows update
 * separately, so the test waits on them with a five-second timeout instead of reading the current
 * value.
 */
package se.synenia.media.reader.ui

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import se.synenia.media.reader.R
import se.synenia.media.reader.TestContentApi
import se.synenia.media.reader.utils.ConfigurationRepositoryFactory
import unnamed.ColorMappers
import unnamed.ThemeProvider

@RunWith(RobolectricTestRunner::class)
class PrenlyThemeProviderTest {

    @After
    fun reset() = TestContentApi.reset()

    @Test
    fun themeFollowsTheConfigWithItsFallbacks() = runBlocking {
        val provider = GlobalContext.get().get<ThemeProvider>()
        assertEquals(ColorMappers.initialTheme, provider.themeConfig.value)
        assertEquals(R.color.white, provider.buttonColors.value.buttonTextColor.fallbackValue)
        // Dark mode support is expected on for this app.
        assertTrue(provider.supportsDarkMode)

        TestContentApi.server.appConfig = """{"top_bar_background_color":"#112233","tab_bar_background_color":"#000011",""" +
            """"button_configuration":{"text_color":"#FFFFFF","background_color":"#00FF00"}}"""
        ConfigurationRepositoryFactory.repo.reload().blockingAwait()

        // Waits for the first theme that differs from the initial one, because the current value
        // may not have changed yet.
        val theme = withTimeout(5000) { provider.themeConfig.first { it != ColorMappers.initialTheme } }
        assertEquals("#112233", theme.topBar.background.lightValue)
        // The config sends no top bar text colour, so the text falls back to the
        // navigationBarTextDefault resource.
        assertEquals(R.color.navigationBarTextDefault, theme.topBar.text.fallbackValue)
        assertEquals("#000011", theme.tabBar.background.lightValue)
        // Unselected tab text has no light value when the config leaves it out.
        assertEquals(null, theme.tabBar.unselectedText.lightValue)
        // Without podcast colours the premium label takes the button colours.
        assertEquals("#FFFFFF", theme.podcast.premiumLabel.lightValue)
        assertEquals("#00FF00", theme.podcast.premiumLabelBackground.lightValue)
        // Besides feeding the premium label, the button background also appears in the theme's
        // buttons.
        assertEquals("#00FF00", theme.buttons.buttonBackgroundColor.lightValue)

        // This config sets a button background but no button text colour.
        TestContentApi.server.appConfig = """{"button_configuration":{"background_color":"#00FF00"}}"""
        ConfigurationRepositoryFactory.repo.reload().blockingAwait()
        val buttons = withTimeout(5000) { provider.buttonColors.first { it.buttonBackgroundColor.lightValue != null } }
        // With no text colour the button text falls back to navigationBarTextDefault, not the
        // white it held before any config.
        assertEquals(R.color.navigationBarTextDefault, buttons.buttonTextColor.fallbackValue)
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = TestContentApi.install()
    }
}
