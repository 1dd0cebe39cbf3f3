/*
 * Colours the status bar from a top bar colour, using a 20% blend toward black with dark icons
 * when the colour is light.
 */
package unnamed

import android.graphics.Color
import android.view.Window
import androidx.annotation.ColorInt
import androidx.core.view.WindowInsetsControllerCompat

object AppUtils {
    /**
     * Colours the status bar, with dark icons on a light colour.
     */
    @JvmStatic
    fun setStatusBarColor(window: Window, @ColorInt color: Int) {
        window.statusBarColor = color
        // Luminance runs from 0 to 1, so a white bar (1.0) gets dark icons and a black one light
        // icons.
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars =
            androidx.core.graphics.ColorUtils.calculateLuminance(color) > 0.5
    }
}

object ColorUtils {
    /**
     * The status bar shows a darker shade of the top bar.
     */
    @JvmStatic
    @ColorInt
    fun statusBarColorFor(@ColorInt topBarColor: Int): Int = androidx.core.graphics.ColorUtils.blendARGB(topBarColor, Color.BLACK, 0.2f)
}
