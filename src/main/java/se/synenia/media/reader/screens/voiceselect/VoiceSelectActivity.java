/*
 * Sets the voice-selection layout and adds a VoiceSelectFragment into its R.id.content container,
 * which holds the whole screen.
 */
package se.synenia.media.reader.screens.voiceselect;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import se.synenia.media.reader.R;
import se.synenia.media.reader.activity.BaseFragmentActivity;

public class VoiceSelectActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_voice_select);

        final FragmentManager supportFragmentManager = getSupportFragmentManager();
        // If no FragmentManager is available, the layout is shown without the fragment.
        if (supportFragmentManager == null) {
            return;
        }
        supportFragmentManager.beginTransaction().add(R.id.content, new VoiceSelectFragment(), null).commit();
    }
}
