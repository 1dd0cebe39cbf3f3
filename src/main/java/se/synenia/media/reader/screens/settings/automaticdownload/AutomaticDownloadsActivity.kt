/*
 * Builds a plain view list of switches once TitleCache.update delivers all titles, one switch per
 * title visible in automatic downloads. Each switch starts checked when its title id is in the
 * preference's enabled set. A change goes through an ArgBoundFunction with the switch's position
 * to the companion, which writes the preference for that title.
 */
package se.synenia.media.reader.screens.settings.automaticdownload

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import se.synenia.media.reader.R
import se.synenia.media.reader.database.TitleCache
import se.synenia.media.reader.utils.Preferences
import se.synenia.prenly.domain.model.Title
import unnamed.ArgBoundFunction

/** A switch per title shown in automatic downloads: on, the title's new issues are downloaded automatically. */
class AutomaticDownloadsActivity : AppCompatActivity() {

    /**
     * Indexed by switch position, so it must keep the order in which the switches were added.
     */
    private var titles: List<Title> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        setContentView(list)
        list.addView(TextView(this).apply { setText(R.string.automatic_downloads_title) })
        TitleCache.update(false) { _, all ->
            runOnUiThread {
                titles = all.filter { it.isVisibleInAutomaticDownloads }.sortedBy { it.sortOrder }
                val enabled = Preferences.getAutomaticDownloadTitleIds()
                titles.forEachIndexed { position, title ->
                    list.addView(SwitchCompat(this).apply {
                        text = title.name
                        // The enabled ids are read once, when the switches are built.
                        isChecked = title.id in enabled
                        setOnCheckedChangeListener { _, checked -> ArgBoundFunction(this@AutomaticDownloadsActivity, 3).invoke(position, checked) }
                    })
                }
            }
        }
    }

    companion object {
        /** The switch at position was turned on or off. */
        @JvmStatic
        fun onAutomaticDownloadChecked(activity: AutomaticDownloadsActivity, position: Int, checked: Boolean): Any =
            Preferences.setAutomaticDownload(activity.titles[position].id, checked)
    }
}
