/*
 * Draws a HomePageState.Error as a full-screen column centred both ways: the drawable, then the
 * title in the theme's titleMedium style, then the message in the default style. All three fields
 * are resource ids resolved here, so they must name one drawable and two strings.
 */
package se.synenia.media.reader.screens.startpage

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import se.synenia.media.reader.screens.startpage.model.HomePageState

/** An error's image, title and message, centred on the screen. */
@Composable
fun ConnectionError(error: HomePageState.Error) {
    Column(Modifier.fillMaxSize(), Arrangement.Center, Alignment.CenterHorizontally) {
        // A null description leaves the image out of accessibility, so only the title and message
        // are read aloud.
        Image(painterResource(error.image), contentDescription = null)
        Text(stringResource(error.title), style = MaterialTheme.typography.titleMedium)
        Text(stringResource(error.message))
    }
}
