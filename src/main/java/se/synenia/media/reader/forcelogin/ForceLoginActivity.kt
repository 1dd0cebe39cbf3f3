/*
 * Shows a message and a log-in button as a Compose screen when a login is forced. The button
 * reports RESULT_OK to the activity that started this one and then finishes. Leaving any other
 * way, such as with Back, returns the default RESULT_CANCELED, so the caller can tell whether the
 * user chose to log in.
 */
package se.synenia.media.reader.forcelogin

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import se.synenia.media.reader.R
import unnamed.ArgBoundFunction

/** Shown when the app config forces a login: the log in button returns to the app, which then logs the user in. */
class ForceLoginActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("UNCHECKED_CAST")
        setContent(content = ArgBoundFunction(this, 7) as @Composable () -> Unit)
    }

    companion object {
        /** The screen's content (ArgBoundFunction kind 7). */
        @JvmStatic
        @Composable
        fun Content(activity: ForceLoginActivity): Any {
            Column(Modifier.padding(24.dp)) {
                Text(stringResource(R.string.force_login_title), style = MaterialTheme.typography.titleLarge)
                Text(stringResource(R.string.force_login_message))
                // setResult must come before finish, or the result would not reach the caller.
                Button(onClick = {
                    activity.setResult(RESULT_OK)
                    activity.finish()
                }) { Text(stringResource(R.string.force_login_button)) }
            }
            return Unit
        }
    }
}
