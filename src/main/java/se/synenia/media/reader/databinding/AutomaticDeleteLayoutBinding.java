/*
 * Looks up the automatic delete layout's views by id once, in the constructor, and exposes them as
 * fields; bind wraps an already inflated root and inflates nothing.
 */
package se.synenia.media.reader.databinding;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import se.synenia.media.reader.R;

/**
 * The views of automatic_delete_layout.
 */
public final class AutomaticDeleteLayoutBinding {
    /**
     * The root that was passed to bind.
     */
    @NonNull public final View rootView;
    @NonNull public final View deleteTopBar;
    @NonNull public final ImageButton deleteHomeButton;
    @NonNull public final TextView titleLabel;
    @NonNull public final CompoundButton automaticDeleteSwitch;
    @NonNull public final View daysContainer;
    @NonNull public final RadioGroup radiogroupDays;
    @NonNull public final RadioButton buttonThirtyDays;

    /**
     * Each lookup searches the root's subtree, so rootView must be the inflated
     * automatic_delete_layout.
     */
    private AutomaticDeleteLayoutBinding(@NonNull View rootView) {
        this.rootView = rootView;
        deleteTopBar = rootView.findViewById(R.id.delete_top_bar);
        deleteHomeButton = rootView.findViewById(R.id.delete_home_button);
        titleLabel = rootView.findViewById(R.id.title_label);
        automaticDeleteSwitch = rootView.findViewById(R.id.automatic_delete_switch);
        daysContainer = rootView.findViewById(R.id.days_container);
        radiogroupDays = rootView.findViewById(R.id.radiogroup_days);
        buttonThirtyDays = rootView.findViewById(R.id.button_thirty_days);
    }

    @NonNull
    public static AutomaticDeleteLayoutBinding bind(@NonNull View rootView) {
        return new AutomaticDeleteLayoutBinding(rootView);
    }
}
