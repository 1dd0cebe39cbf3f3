/*
 * Shows the reader settings as a Compose dialog, with a radio list of text sizes and a done
 * button. The chosen size is stored as its index in the list of size names. It is read from the
 * preferences when the content is first composed and written back on every tap, so there is no
 * save step. The done button only dismisses the fragment.
 */
package se.synenia.media.reader.dialog.readersettings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.fragment.app.DialogFragment
import se.synenia.media.reader.R
import se.synenia.media.reader.utils.Preferences
import unnamed.ArgBoundFunction

/** The reader's settings: the text size, kept in the preferences, and a done button. */
class ReaderSettingsDialogFragment : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        ComposeView(inflater.context).apply {
            @Suppress("UNCHECKED_CAST")
            setContent(ArgBoundFunction(this@ReaderSettingsDialogFragment, 21) as @Composable () -> Unit)
        }

    companion object {
        /**
         * The list order is the stored value: index 0 is small, 1 is medium and 2 is large, so
         * reordering the list changes what saved settings mean.
         */
        private val TEXT_SIZES = listOf(R.string.reader_settings_text_size_small, R.string.reader_settings_text_size_medium,
            R.string.reader_settings_text_size_large)

        /** The dialog's content (ArgBoundFunction kind 21). */
        @JvmStatic
        @Composable
        fun Content(fragment: ReaderSettingsDialogFragment): Any {
            // remember reads the preference only once per composition. Later changes come from
            // taps, which set this state and the preference together. A stored value outside 0..2
            // leaves every row unselected.
            var selected by remember { mutableIntStateOf(Preferences.getReaderTextSize()) }
            Column(Modifier.padding(24.dp)) {
                Text(stringResource(R.string.reader_settings_title), style = MaterialTheme.typography.titleLarge)
                Text(stringResource(R.string.reader_settings_text_size))
                // The row handles the tap, not the radio button, so the whole row is one
                // selectable target; tapping the third row stores 2.
                TEXT_SIZES.forEachIndexed { size, name ->
                    Row(Modifier.selectable(size == selected, role = Role.RadioButton) {
                        selected = size
                        Preferences.setReaderTextSize(size)
                    }) {
                        // The radio button has no click handler because the row's selectable
                        // already handles the tap.
                        RadioButton(size == selected, null)
                        Text(stringResource(name))
                    }
                }
                Button(onClick = { fragment.dismiss() }) { Text(stringResource(R.string.reader_settings_done)) }
            }
            return Unit
        }
    }
}
