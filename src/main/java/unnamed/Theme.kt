/*
 * Describes the app's theme colours and turns a configured colour string into a colour int for the
 * current day or night mode. Each ColorValue carries an optional light string, an optional dark
 * string and a colour resource. resolve picks the string by night mode, and ColorParser falls back
 * to the resource when that string is null, empty or unreadable. ThemeProvider publishes the theme
 * and the button colours as StateFlows, and ColorMappers builds the default colours.
 */
package unnamed

import android.content.Context
import android.content.res.Configuration
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import kotlinx.coroutines.flow.StateFlow
import se.synenia.media.reader.R
import se.synenia.media.reader.config.AppVariantConfigProvider

/**
 * What the build variant offers.
 */
data class AppVariantConfig(val supportsDarkMode: Boolean, val shouldClearIssues: Boolean)

interface ThemeProvider {
    val themeConfig: StateFlow<PrenlyTheme>
    val buttonColors: StateFlow<ButtonColors>
    val supportsDarkMode: Boolean
}

data class PrenlyTheme(val topBar: TopBarColors, val tabBar: TabBarColors, val podcast: PodcastColors, val buttons: ButtonColors)

data class TopBarColors(val background: ColorValue, val text: ColorValue)

data class TabBarColors(val background: ColorValue, val selectedText: ColorValue, val unselectedText: ColorValue)

data class PodcastColors(val premiumLabel: ColorValue, val premiumLabelBackground: ColorValue)

data class ButtonColors(val buttonBackgroundColor: ColorValue, val buttonTextColor: ColorValue)

/**
 * A configured colour: lightValue in the light theme, darkValue in the night theme, each falling
 * back to the colour resource fallbackValue when absent or unreadable.
 */
data class ColorValue(val lightValue: String?, val darkValue: String?, @ColorRes val fallbackValue: Int) {

    /**
     * The fallback resource is read on every call, even when the configured string parses, so the
     * resource id must always be valid.
     */
    @ColorInt
    fun resolve(context: Context): Int =
        ColorParser.parseColor(context.getColor(fallbackValue), if (ThemeHelper.isNightMode(context)) darkValue else lightValue)
}

object ColorMappers {
    /**
     * The top bar mappers give no dark value, so in night mode these colours always resolve to
     * their resource default; e.g. "#FF0000" shows only by day.
     */
    @JvmStatic
    fun toTopBarBackgroundColor(color: String?) = ColorValue(color, null, R.color.startPageTopBarBackgroundDefault)

    @JvmStatic
    fun toTopBarTextColor(color: String?) = ColorValue(color, null, R.color.navigationBarTextDefault)

    /**
     * The theme before the first app config: every colour is its resource default.
     */
    val initialTheme = PrenlyTheme(
        TopBarColors(toTopBarBackgroundColor(null), toTopBarTextColor(null)),
        TabBarColors(
            ColorValue(null, null, R.color.tabbarBackgroundDefault),
            ColorValue(null, null, R.color.tabbarSelectedItemTextDefault),
            ColorValue(null, null, R.color.tabbarNonselectedItemTextDefault),
        ),
        PodcastColors(
            ColorValue(null, null, R.color.podcastPremiumText),
            ColorValue(null, null, R.color.podcastPremiumTextBackground),
        ),
        ButtonColors(
            ColorValue(null, null, R.color.startPageTopBarBackgroundDefault),
            ColorValue(null, null, R.color.white),
        ),
    )
}

object ColorParser {
    /**
     * Reads "#RRGGBB" or "#AARRGGBB"; null or anything unreadable gives defaultColor.
     */
    @ColorInt
    fun parseColor(@ColorInt defaultColor: Int, color: String?): Int = try {
        // The empty check comes before parsing, and the catch handles text parseColor rejects;
        // e.g. both "" and "zz" yield defaultColor.
        if (color.isNullOrEmpty()) defaultColor else android.graphics.Color.parseColor(color)
    } catch (e: IllegalArgumentException) {
        defaultColor
    }
}

object ThemeHelper {
    /**
     * uiMode packs several fields, so only the night bits are masked out and compared; an
     * undefined night mode counts as day.
     */
    fun isNightMode(context: Context) =
        (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES

    /**
     * In the night theme of a variant with dark mode, configured colours give way to the
     * resource defaults.
     */
    fun useDefaultColors(context: Context): Boolean =
        AppVariantConfigProvider.config.supportsDarkMode && isNightMode(context)
}
