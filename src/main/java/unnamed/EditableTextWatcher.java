/*
 * Passes each completed text edit to an owner, together with the view that was edited.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

public final class EditableTextWatcher implements TextWatcher {
    public final TextChangeHandler owner;
    public final TextView view;

    public EditableTextWatcher(TextChangeHandler owner, TextView view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // A null Editable is ignored, so the owner only ever receives a non-null value.
        if (s == null) {
            return;
        }

        owner.handleTextChange(view, s);
    }

    /**
     * Only completed edits matter, so both per-change callbacks are left empty.
     */
    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
