/*
 * Lets the user choose a day count that is saved with Preferences.setAutoDeleteDays and read back
 * with getAutoDeleteDays, where -1 means the feature is off. onCreate binds the already-inflated
 * layout and calls setupContent. setupContent subscribes to the theme's top bar colors, which are
 * applied to the bar and the status bar. It then sets up the switch and radio group according to
 * the variant flag getShouldClearIssues. In the flagged variant the switch is hidden, the
 * thirty-day option is removed and no change listeners are attached. Otherwise, toggling the
 * switch or picking a day writes the new value back.
 */
package se.synenia.media.reader.screens.settings.automaticdelete;

import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import org.jetbrains.annotations.Nullable;
import org.koin.java.KoinJavaComponent;

import se.synenia.media.reader.R;
import se.synenia.media.reader.config.AppVariantConfigProvider;
import se.synenia.media.reader.databinding.AutomaticDeleteLayoutBinding;
import se.synenia.media.reader.utils.Preferences;
import se.synenia.prenly.domain.model.color.ThemeConfig;

import timber.log.Timber;
import unnamed.AppUtils;
import unnamed.ColorMappers;
import unnamed.ColorUtils;
import unnamed.ConfigurationRepository;

public class AutomaticDeleteActivity extends AppCompatActivity {

    @NonNull
    private final ConfigurationRepository configurationRepository;
    private AutomaticDeleteLayoutBinding viewBinding;

    /**
     * Passing the layout id to the super constructor makes AppCompatActivity set the content view
     * during super.onCreate. The repository is resolved from Koin here, before onCreate runs.
     */
    public AutomaticDeleteActivity() {
        super(R.layout.automatic_delete_layout);
        configurationRepository = KoinJavaComponent.get(ConfigurationRepository.class);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds to the root view that super.onCreate already inflated, so this must come after
        // that call.
        viewBinding = AutomaticDeleteLayoutBinding.bind(findViewById(R.id.automatic_delete_root_view));
        setupContent();
    }

    private void setupContent() {
        Observable<ThemeConfig.TopBarColors> topBarColorsStream = configurationRepository.getThemeConfig()
                .map(ThemeConfig::getTopBarColors)
                .observeOn(AndroidSchedulers.mainThread());
        // Subscription is disposed with the activity lifecycle
        topBarColorsStream.to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(this::applyTopBarColors, AutomaticDeleteActivity::reportError);

        viewBinding.deleteHomeButton.setOnClickListener(this::onBackClicked);

        // In this variant only the two- and seven-day buttons remain. Any stored value other than
        // 2, such as -1 or 30, shows seven days as checked.
        if (AppVariantConfigProvider.INSTANCE.getConfig().getShouldClearIssues()) {
            viewBinding.automaticDeleteSwitch.setVisibility(View.GONE);
            viewBinding.radiogroupDays.removeView(viewBinding.buttonThirtyDays);

            if (Preferences.getAutoDeleteDays() != 2) {
                viewBinding.radiogroupDays.check(R.id.button_seven_days);
            } else {
                viewBinding.radiogroupDays.check(R.id.button_two_days);
            }
        } else {
            // -1 is the stored value for "disabled".
            if (Preferences.getAutoDeleteDays() == -1) {
                viewBinding.automaticDeleteSwitch.setChecked(false);
                hideDayslist();
            } else {
                switch (Preferences.getAutoDeleteDays()) {
                    case 2:
                        viewBinding.radiogroupDays.check(R.id.button_two_days);
                        break;

                    case 7:
                        viewBinding.radiogroupDays.check(R.id.button_seven_days);
                        break;

                    // Any other stored value, for example 30 or an unexpected 14, selects the
                    // thirty-day button.
                    default:
                        viewBinding.radiogroupDays.check(R.id.button_thirty_days);
                }
            }
            // Listeners are attached only after the initial check and setChecked calls, so
            // restoring the saved state above does not write anything back to Preferences.
            viewBinding.radiogroupDays.setOnCheckedChangeListener(AutomaticDeleteActivity::onRadioGroupChecked);

            viewBinding.automaticDeleteSwitch.setOnCheckedChangeListener(this::onAutoDeleteToggled);
        }
    }

    private void onBackClicked(final View view) {
        onBackPressed();
    }

    private void applyTopBarColors(@NonNull final ThemeConfig.TopBarColors topBarColors) {
        @ColorInt
        int topBarBackgroundColor = resolveTopBarBackgroundColor(topBarColors.getTopBarBackgroundColor());
        viewBinding.deleteTopBar.setBackgroundColor(topBarBackgroundColor);
        setStatusBarColor(topBarBackgroundColor);

        @ColorInt
        int topBarTextColor = resolveTopBarTextColor(topBarColors.getTopBarTextColor());
        viewBinding.titleLabel.setTextColor(topBarTextColor);
        viewBinding.deleteHomeButton.setImageTintList(ColorStateList.valueOf(topBarTextColor));
    }

    @ColorInt
    private int resolveTopBarBackgroundColor(@Nullable final String colorString) {
        return ColorMappers.toTopBarBackgroundColor(colorString).resolve(this);
    }

    @ColorInt
    private int resolveTopBarTextColor(@Nullable final String colorString) {
        return ColorMappers.toTopBarTextColor(colorString).resolve(this);
    }

    private void setStatusBarColor(@ColorInt final int topBarBackgroundColor) {
        final int statusBarColor = ColorUtils.statusBarColorFor(topBarBackgroundColor);
        AppUtils.setStatusBarColor(getWindow(), statusBarColor);
    }

    private static void reportError(Throwable throwable) {
        Timber.e(throwable);
    }

    /**
     * Plays a slide-out animation on close. On Android 14 (UPSIDE_DOWN_CAKE) and later this uses
     * overrideActivityTransition; older versions use overridePendingTransition.
     */
    @Override
    public void finish() {
        super.finish();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(OVERRIDE_TRANSITION_CLOSE, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        } else {
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }

    private static void onRadioGroupChecked(RadioGroup radioGroup, int i) {
        saveAutoDeleteDays(radioGroup, i);
    }

    /**
     * Every remaining radio button must carry a String tag that holds an integer. A tag of "7"
     * stores 7, a non-String tag fails the cast, and a non-numeric one throws
     * NumberFormatException.
     */
    private static void saveAutoDeleteDays(final RadioGroup radioGroup, final int checkedId) {
        Preferences.setAutoDeleteDays(
                Integer.parseInt((String) radioGroup.findViewById(checkedId).getTag())
        );
    }

    /**
     * Order matters when switching off. hideDayslist checks the seven-day button, which can fire
     * the radio listener and store 7, so the -1 written afterwards must come last. When switching
     * on, the check in showDaysList may store 7 through the same listener, which matches the value
     * written here.
     */
    private void onAutoDeleteToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            showDaysList();
            Preferences.setAutoDeleteDays(7); // default to 7 days
        } else {
            hideDayslist();
            Preferences.setAutoDeleteDays(-1);
        }
    }

    private void showDaysList() {
        viewBinding.daysContainer.setVisibility(View.VISIBLE);
        viewBinding.radiogroupDays.check(R.id.button_seven_days);
    }

    /**
     * Resetting the selection to seven days while hidden means that re-enabling the switch starts
     * from seven days.
     */
    private void hideDayslist() {
        viewBinding.daysContainer.setVisibility(View.GONE);
        viewBinding.radiogroupDays.check(R.id.button_seven_days);
    }

}
