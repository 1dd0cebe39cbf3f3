/*
 * Adapts the four-argument Compose content lambda for the favorite toggle. It casts the scope, the
 * favorite flag, the composer and the changed mask, then delegates to
 * ComposableSingletons$FavoriteToggleKt.toggleContent.
 */
package unnamed;

import androidx.compose.animation.AnimatedContentScope;
import androidx.compose.runtime.Composer;
import kotlin.jvm.functions.Function4;
import se.synenia.media.reader.ui.view.ComposableSingletons$FavoriteToggleKt;

public final class FavoriteToggleContentLambda implements Function4 {
    @Override
    public final Object invoke(Object element1, Object element2, Object element3, Object element4) {
        AnimatedContentScope scope = (AnimatedContentScope) element1;
        Boolean favorite = (Boolean) element2;
        Composer composer = (Composer) element3;
        Integer changed = (Integer) element4;
        return ComposableSingletons$FavoriteToggleKt.toggleContent(scope, favorite, composer, changed);
    }
}
