/*
 * Pairs a data holder with a composable that draws it; a caller with no modifier may pass null,
 * and the empty Modifier is used instead.
 */
package unnamed

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** A plain screen's content: its title and text. */
data class ScreenContent(val title: String, val text: String)

/** Shows the content's title over its text. */
@Composable
fun render(modifier: Modifier?, content: ScreenContent) = Column(modifier ?: Modifier) {
    Text(content.title)
    Text(content.text)
}
