/*
 * Draws the favourite toggle's animated content for one state: FavoriteIcon with that favourite
 * value and changed flags 0. The scope and the incoming changed value are not passed on. Returns
 * Unit.
 */
package se.synenia.media.reader.ui.view;

import androidx.compose.animation.AnimatedContentScope;
import androidx.compose.runtime.Composer;
import kotlin.Unit;

/** The Compose compiler's singleton lambdas of the favourite toggle: its animated content. */
public final class ComposableSingletons$FavoriteToggleKt {
    public static Object toggleContent(AnimatedContentScope scope, Boolean favorite, Composer composer, Integer changed) {
        FavoriteIconKt.FavoriteIcon(favorite, composer, 0);
        return Unit.INSTANCE;
    }
}
