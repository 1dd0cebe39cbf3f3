/*
 * Holds two composable lambdas as fixed objects, so every caller gets the same instance through
 * the getters. One renders an upper-cased title as button content, the other shows ConnectionError
 * with the no-internet drawable and messages.
 */
package se.synenia.media.reader.screens.startpage

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.intl.Locale
import se.synenia.media.reader.R
import se.synenia.media.reader.base.R as BaseR
import se.synenia.media.reader.screens.startpage.model.HomePageState

internal object ComposableSingletons {
  internal object ConnectionErrorKt {
    // Button content: the "my content" title in upper case.
    @JvmField
    internal val lambda_1097505512: @Composable RowScope.() -> Unit = {
      val text = stringResource(BaseR.string.tab_title_my_content).uppercase(Locale.current.platformLocale)
      Text(text = text)
    }

    // Connection error shown for the no-internet state.
    @JvmField
    internal val lambda_1785731630: @Composable () -> Unit = {
      ConnectionError(
          HomePageState.Error(
              R.drawable.no_internet_connection,
              BaseR.string.connection_error_no_internet,
              BaseR.string.connection_error_instructions_retry
          )
      )
    }

    /**
     * Returns the stored field; no new lambda is allocated per call.
     */
    internal fun getLambda_1097505512(): @Composable RowScope.() -> Unit = lambda_1097505512

    internal fun getLambda_1785731630(): @Composable () -> Unit = lambda_1785731630
  }
}
