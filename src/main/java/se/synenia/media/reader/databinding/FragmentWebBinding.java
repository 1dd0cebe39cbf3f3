/*
 * Holds typed references to the views of the web screen layout. It looks them up once from a root
 * view that has already been inflated, so callers pass that root to bind and then read the final
 * fields instead of calling findViewById again.
 */
package se.synenia.media.reader.databinding;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import se.synenia.media.reader.R;

/**
 * The views of fragment_web.
 */
public final class FragmentWebBinding {
    @NonNull public final View rootView;
    @NonNull public final WebView webView;
    @NonNull public final Toolbar topBar;
    @NonNull public final TextView titleLabel;
    @NonNull public final ProgressBar progressBar;

    /**
     * Each lookup runs once here and the fields are final, so a rebuilt view tree needs a new
     * binding.
     */
    private FragmentWebBinding(@NonNull View rootView) {
        this.rootView = rootView;
        webView = rootView.findViewById(R.id.web_view);
        topBar = rootView.findViewById(R.id.top_bar);
        titleLabel = rootView.findViewById(R.id.title_label);
        progressBar = rootView.findViewById(R.id.progress_bar);
    }

    @NonNull
    public static FragmentWebBinding bind(@NonNull View rootView) {
        return new FragmentWebBinding(rootView);
    }
}
