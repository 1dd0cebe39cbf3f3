/*
 * Builds the home page's top bar as a plain TextView showing the app name. updateWithFraction
 * tints that bar with a colour whose alpha follows a scroll fraction, so it can only run after the
 * view has been created.
 */
package se.synenia.media.reader.screens.startpage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.Fragment
import se.synenia.media.reader.R

/** The home page's host: its top bar, whose colour fades in as the page scrolls under it. */
class HomePageFragment : Fragment() {

    /**
     * Set only in onCreateView; reading it before then throws.
     */
    lateinit var topBar: TextView
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply { setText(R.string.app_name) }.also { topBar = it }

    companion object {
        /** The top bar takes color at the given fraction of its opacity (0 transparent, 1 opaque). */
        @JvmStatic
        fun updateWithFraction(fragment: HomePageFragment, color: Int, fraction: Float): Any {
            // The fraction is clamped to 0..1 and then scaled to an alpha. For example, 0.5 gives
            // 127 (127.5 truncated) and 1.4 gives 255. Any alpha the colour already had is
            // replaced.
            fragment.topBar.setBackgroundColor(ColorUtils.setAlphaComponent(color, (fraction.coerceIn(0f, 1f) * 255).toInt()))
            return Unit
        }
    }
}
