/*
 * Creates the web fragment once from the intent's extras and routes back presses to it, finishing
 * only when the fragment reports no page to go back to.
 */
package se.synenia.media.reader.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.IntentCompat
import se.synenia.media.reader.fragment.TopBarFragment
import se.synenia.media.reader.fragment.WebFragment
import se.synenia.media.reader.screens.startpage.model.TabPage

/**
 * Hosts the web tab on its own: the WebFragment for the properties in the intent. Back goes back
 * in the page's history first.
 */
class WebTabActivity : AppCompatActivity() {

    /**
     * Valid only once the fragment is in android.R.id.content; a missing or different fragment
     * there makes the cast throw.
     */
    val webFragment: WebFragment
        get() = supportFragmentManager.findFragmentById(android.R.id.content) as WebFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager restores the fragment, so adding it again would stack
        // a second one.
        if (savedInstanceState == null) {
            // Without properties in the intent the fragment gets WebFragment.PROPERTIES_EMPTY; the
            // top bar may be null.
            val properties = IntentCompat.getParcelableExtra(intent, EXTRA_PROPERTIES, TabPage.CustomTabProperties::class.java)
                ?: WebFragment.PROPERTIES_EMPTY
            val topBar = IntentCompat.getParcelableExtra(intent, EXTRA_TOP_BAR, TopBarFragment.TopBarParameters::class.java)
            // commitNow adds it before onCreate returns, so webFragment resolves at once.
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, WebFragment.newInstance(topBar, properties))
                .commitNow()
        }
        onBackPressedDispatcher.addCallback(this) {
            if (!webFragment.goBack()) finish()
        }
    }

    companion object {
        private const val EXTRA_PROPERTIES = "properties"
        private const val EXTRA_TOP_BAR = "top_bar"

        fun intent(context: Context, properties: TabPage.CustomTabProperties, topBar: TopBarFragment.TopBarParameters? = null) =
            Intent(context, WebTabActivity::class.java)
                .putExtra(EXTRA_PROPERTIES, properties)
                .putExtra(EXTRA_TOP_BAR, topBar)
    }
}
