package se.synenia.media.reader.screens.forceupgrade

import android.content.Intent
import android.net.Uri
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

/** Shown when this version of the app is no longer supported: the update button opens the app's store page. */
class ForceUpgradeActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The suppression covers casting the bound function object to a composable lambda, a cast
        // the compiler cannot check.
        @Suppress("UNCHECKED_CAST")
        setContent(content = ArgBoundFunction(this, 8) as @Composable () -> Unit)
    }

    companion object {
        /** The screen's content (ArgBoundFunction kind 8). */
        @JvmStatic
        @Composable
        fun Content(activity: ForceUpgradeActivity): Any {
            Column(Modifier.padding(24.dp)) {
                Text(stringResource(R.string.force_upgrade_title), style = MaterialTheme.typography.titleLarge)
                Text(stringResource(R.string.force_upgrade_message))
                // The store URI is built at click time from packageName, so it always names the
                // package this activity runs in.
                Button(onClick = {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${activity.packageName}")))
                }) { Text(stringResource(R.string.force_upgrade_button)) }
            }
            return Unit
        }
    }
}
