/*
 * Checks that the static PopupWindowTransitions setters store the given enter and exit transitions
 * on the popup, read back through PopupWindow's own getters.
 */
package unnamed;

import static org.junit.Assert.assertSame;

import android.transition.Fade;
import android.transition.Slide;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PopupWindowTransitionsTest {

    @Test
    public void setsEnterAndExitTransitionOnThePopup() {
        PopupWindow popup = new PopupWindow();
        Fade enter = new Fade();
        Slide exit = new Slide();
        PopupWindowTransitions.setEnterTransition(popup, enter);
        PopupWindowTransitions.setExitTransition(popup, exit);
        // assertSame shows the very instances passed in are stored.
        assertSame(enter, popup.getEnterTransition());
        assertSame(exit, popup.getExitTransition());
    }
}
