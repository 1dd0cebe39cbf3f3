/*
 * Shows the text-to-speech voices from VoiceSelectViewModel under a header row, colors the top bar
 * from the theme, and passes voice taps back to the view model. onViewCreated looks up the views
 * and creates the adapter. onResume, which runs later in the lifecycle, subscribes to the voice
 * list, the top bar colors and the adapter's click stream. All three subscriptions are bound to
 * the BaseFragment lifecycleScopeProvider. onResume reads voiceSelectAdapter, so it depends on
 * onViewCreated having run first.
 */
package se.synenia.media.reader.screens.voiceselect;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import autodispose2.AutoDispose;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.internal.functions.Functions;
import se.synenia.media.reader.base.R;
import se.synenia.media.reader.fragment.BaseFragment;
import se.synenia.media.reader.screens.voiceselect.adapter.VoiceSelectAdapter;
import se.synenia.media.reader.screens.voiceselect.adapter.model.HeaderDisplayObject;
import se.synenia.media.reader.screens.voiceselect.adapter.model.VoiceSelectDisplayObject;
import se.synenia.prenly.domain.model.color.ThemeConfig;

import unnamed.ColorMappers;

public class VoiceSelectFragment extends BaseFragment {

    private VoiceSelectViewModel viewModel;

    private View topBar;
    private TextView topBarTitle;
    private ImageButton backButton;
    private VoiceSelectAdapter voiceSelectAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewModelProvider's default get(). The key is
        // "androidx.lifecycle.ViewModelProvider.DefaultKey:" plus the class name, so an instance
        // already held in this fragment's ViewModelStore is reused rather than created again.
        viewModel = new ViewModelProvider(this).get(VoiceSelectViewModel.class);
    }

    /**
     * Inflates without attaching to the container; the container only supplies layout parameters.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(se.synenia.media.reader.R.layout.fragment_select_voice, container, false);
    }

    /**
     * Subscriptions are made on every resume. Errors go to Functions.ON_ERROR_MISSING, which hands
     * them to RxJavaPlugins as OnErrorNotImplementedException.
     */
    @Override
    public void onResume() {
        super.onResume();

        Observable<List<VoiceSelectDisplayObject>> voices = viewModel.voiceStream
                .observeOn(AndroidSchedulers.mainThread());
        voices.to(AutoDispose.autoDisposable(lifecycleScopeProvider))
                .subscribe(this::updateVoices, Functions.ON_ERROR_MISSING);

        Observable<ThemeConfig.TopBarColors> topBarColors = viewModel.topBarColorsStream
                .observeOn(AndroidSchedulers.mainThread());
        topBarColors.to(AutoDispose.autoDisposable(lifecycleScopeProvider))
                .subscribe(this::onTopBarColorsChanged, Functions.ON_ERROR_MISSING);

        // Each emission is the voice id string that the adapter reports for a tapped row.
        Observable<String> voiceClicks = voiceSelectAdapter.voiceClickedStream
                .observeOn(AndroidSchedulers.mainThread());
        voiceClicks.to(AutoDispose.autoDisposable(lifecycleScopeProvider))
                .subscribe(this::onVoiceClicked, Functions.ON_ERROR_MISSING);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.topBar = view.findViewById(se.synenia.media.reader.R.id.top_bar);
        this.topBarTitle = view.findViewById(se.synenia.media.reader.R.id.title_label);
        this.backButton = view.findViewById(se.synenia.media.reader.R.id.back_button);

        // This is the same view as backButton; tapping it finishes the hosting activity.
        view.findViewById(se.synenia.media.reader.R.id.back_button).setOnClickListener(this::onBackButtonClicked);

        final RecyclerView voiceList = view.findViewById(se.synenia.media.reader.R.id.voice_list);
        voiceSelectAdapter = new VoiceSelectAdapter();
        voiceList.setAdapter(voiceSelectAdapter);
    }

    private void onVoiceClicked(String voiceId) {
        viewModel.selectVoice(voiceId);
    }

    private void onBackButtonClicked(View view) {
        final FragmentActivity activity = requireActivity();
        activity.finish();
    }

    /**
     * Inserts the header at index 0 of the emitted list itself, so the list must be mutable. The
     * view model builds a new ArrayList for each emission, so this changes only that one list.
     */
    private void updateVoices(List<VoiceSelectDisplayObject> voices) {
        voices.add(0, new HeaderDisplayObject(getString(R.string.choose_which_voice_to_use_for_speech_synthesis)));
        voiceSelectAdapter.setItems(voices);
    }

    /**
     * Maps the theme's color strings through ColorMappers and resolves them against the fragment's
     * context, so this runs while the fragment is attached.
     */
    private void onTopBarColorsChanged(ThemeConfig.TopBarColors topBarColors) {
        final int topBarBackgroundColor = ColorMappers.toTopBarBackgroundColor(topBarColors.getTopBarBackgroundColor()).resolve(getContext());
        final int topBarTextColor = ColorMappers.toTopBarTextColor(topBarColors.getTopBarTextColor()).resolve(getContext());
        setupTopBar(topBarBackgroundColor, topBarTextColor);
    }

    private void setupTopBar(@ColorInt int topBarBackgroundColor, @ColorInt int topBarTextColor) {
        topBar.setBackgroundColor(topBarBackgroundColor);
        backButton.setImageTintList(ColorStateList.valueOf(topBarTextColor));
        topBarTitle.setTextColor(topBarTextColor);
    }
}
