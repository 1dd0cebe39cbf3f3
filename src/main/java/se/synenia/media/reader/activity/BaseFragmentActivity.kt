package se.synenia.media.reader.activity

import androidx.appcompat.app.AppCompatActivity

/**
 * The app's base for activities that host fragments.
 */
open class BaseFragmentActivity : AppCompatActivity()
