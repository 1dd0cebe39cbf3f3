/*
 * A minimal page view whose posted updates only ask for a new layout pass; runPostedUpdate is
 * static so it can be handed the view to update.
 */
package se.synenia.media.reader.replica;

import android.content.Context;
import android.view.View;

/** A page of the replica reader, as far as the updates posted to it need. */
public class ReplicaPageView extends View {
    public ReplicaPageView(Context context) {
        super(context);
    }

    /** A posted update: the page is laid out again. */
    public static void runPostedUpdate(ReplicaPageView view) {
        view.requestLayout();
    }
}
