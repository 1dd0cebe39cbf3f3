/*
 * Launch activity that applies the splash setup through ViewBridge before the normal activity
 * start-up.
 */
package se.synenia.media.reader.launchflow

import android.os.Bundle
import androidx.activity.ComponentActivity
import unnamed.ViewBridge

/**
 * The app's launch screen: it starts in its splash theme and installs the compat splash screen,
 * which moves it on to the theme the splash theme names as post-splash.
 */
class SplashActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // This runs before super.onCreate so that the theme is set before the window and its
        // content are created.
        ViewBridge(this).applySplashTheme()
        super.onCreate(savedInstanceState)
    }
}
