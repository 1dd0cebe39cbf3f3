package unnamed;

import se.synenia.media.reader.ui.view.ComposableSingletons$FavoriteToggleKt;

/**
 * Adapts a four-argument callback to toggleContent by casting each argument. An argument of the
 * wrong type throws ClassCastException.
 */
public final class FavoriteToggleContentLambda implements Callback4 {
    @Override
    public final Object invoke(Object element1, Object element2, Object element3, Object element4) {
        AnimatedScope modifier = (AnimatedScope) element1;
        Boolean bool = (Boolean) element2;
        ComposerHandle onToggleFavorite = (ComposerHandle) element3;
        Integer intValue = (Integer) element4;
        return ComposableSingletons$FavoriteToggleKt.toggleContent(modifier, bool, onToggleFavorite, intValue);
    }
}
