/*
 * Holds small top-level functions for the home page. Three composables draw a component's title,
 * an image placeholder and the preferred title's icon, and two click handlers pass straight on to
 * a presenter. All of them return Any: the composables return Unit after emitting their UI, and
 * the handlers return whatever the presenter returns. onArticleClicked passes the issue first and
 * the article id second, the reverse of its own parameter order.
 */
package se.synenia.media.reader.screens.startpage

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import se.synenia.media.reader.imageloader.StartPageMediaModel
import se.synenia.media.reader.screens.startpage.model.HomePageState.Content.StartPageTopBar.UserPreferredTitleIcon
import se.synenia.media.reader.widget.startpage.ArticlesComponentPresenter
import se.synenia.media.reader.widget.startpage.TextComponentPresenter
import se.synenia.prenly.domain.model.IssueIdentifier
import unnamed.HomePageComponent

// The home page's item and click handlers that ArgBoundFunction binds (kinds 9 to 13).

/** A component of the home page: its title. */
@Composable
fun ComponentTitle(component: HomePageComponent): Any {
    // A null title emits nothing.
    component.title?.let { Text(it) }
    return Unit
}

/** A text component's link was clicked. */
fun onTextLinkClicked(presenter: TextComponentPresenter, context: Context, url: String): Any = presenter.onLinkClicked(context, url)

/** An article of an articles component was clicked. */
fun onArticleClicked(articleId: Long, issue: IssueIdentifier, presenter: ArticlesComponentPresenter): Any = presenter.openArticleClicked(issue, articleId)

/** A component's image, shown by its description until it loads. */
@Composable
fun ComponentImage(media: StartPageMediaModel): Any {
    // Always draws a light grey fill. The description only becomes the content description that
    // accessibility services read.
    Image(ColorPainter(Color.LightGray), media.description)
    return Unit
}

/** The top bar's icon of the user's preferred title. */
@Composable
fun PreferredTitleIcon(icon: UserPreferredTitleIcon): Any {
    // Always a filled star; only the title name varies, as its content description.
    Icon(Icons.Filled.Star, icon.titleName)
    return Unit
}
