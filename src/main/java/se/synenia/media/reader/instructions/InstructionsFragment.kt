/*
 * Shows the reader instructions as a Compose fragment with accessibility semantics on each
 * element. The header, body and button take their semantics from the functions in the instructions
 * screen file. The button closes the screen by removing this fragment from its parent's fragment
 * manager.
 */
package se.synenia.media.reader.instructions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import se.synenia.media.reader.R
import unnamed.ArgBoundFunction

/** How to use the reader: a heading, the instructions and a button that closes them. */
class InstructionsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        ComposeView(inflater.context).apply {
            @Suppress("UNCHECKED_CAST")
            setContent(ArgBoundFunction(this@InstructionsFragment, 14) as @Composable () -> Unit)
        }

    companion object {
        /** The fragment's content (ArgBoundFunction kind 14). */
        @JvmStatic
        @Composable
        fun Content(fragment: InstructionsFragment): Any {
            Column(Modifier.padding(24.dp)) {
                // Marking the header as a heading lets screen reader users jump straight to it;
                // the body is grouped so that it is read as one unit.
                Text(stringResource(R.string.instructions_header), Modifier.semantics { headerSemantics(this) },
                    style = MaterialTheme.typography.titleLarge)
                Text(stringResource(R.string.instructions_body), Modifier.semantics { bodySemantics(this) })
                // commit is asynchronous, so the fragment leaves on the manager's next pass. The
                // fragment must still be attached, because parentFragmentManager throws otherwise.
                Button(onClick = { fragment.parentFragmentManager.beginTransaction().remove(fragment).commit() },
                    Modifier.semantics { buttonSemantics(this) }) { Text(stringResource(R.string.instructions_button)) }
            }
            return Unit
        }
    }
}
