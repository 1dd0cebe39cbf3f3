/*
 * onCreateView returns a ComposeView whose content is ArgBoundFunction kind 17 bound to the
 * fragment. That is the companion's Content, which draws NotificationSettingsScreen with the
 * fragment's view model.
 */
package se.synenia.media.reader.screens.settings.notifications

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.ArgBoundFunction

/** Hosts the notification settings screen over its view model. */
class NotificationSettingsFragment : Fragment() {

    /**
     * Koin creates it lazily on first read, and as a ViewModel it outlives view recreation. It is
     * public so the companion's Content can read it.
     */
    val viewModel: NotificationSettingsViewModel by viewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        ComposeView(inflater.context).apply {
            @Suppress("UNCHECKED_CAST")
            setContent(ArgBoundFunction(this@NotificationSettingsFragment, 17) as @Composable () -> Unit)
        }

    companion object {
        /** The fragment's content (ArgBoundFunction kind 17). */
        @JvmStatic
        @Composable
        fun Content(fragment: NotificationSettingsFragment): Any {
            NotificationSettingsScreen(fragment.viewModel)
            return Unit
        }
    }
}
