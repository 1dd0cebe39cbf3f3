/*
 * Turns TtsManager's download state, current voice state and available voices into rows for the
 * voice list. It also exposes the theme's top bar colors. Each time a list is built, a
 * name-to-Voice map is refilled, so selectVoice can turn a tapped id back into its Voice. The
 * voice stream only yields rows after all three TtsManager sources have emitted.
 */
package se.synenia.media.reader.screens.voiceselect;

import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import androidx.lifecycle.ViewModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;

import se.synenia.media.reader.screens.voiceselect.adapter.model.DownloadDisplayObject;
import se.synenia.media.reader.screens.voiceselect.adapter.model.VoiceDisplayObject;
import se.synenia.media.reader.screens.voiceselect.adapter.model.VoiceSelectDisplayObject;
import se.synenia.media.reader.utils.ConfigurationRepositoryFactory;
import se.synenia.prenly.domain.model.color.ThemeConfig;
import se.synenia.tts.Voice;

import unnamed.TtsDownloadState;
import unnamed.TtsManager;
import unnamed.VoiceState;

public class VoiceSelectViewModel extends ViewModel {

    private TtsManager ttsManager;
    private Map<String, Voice> voiceIdMap;
    private Observable<VoiceState> currentVoiceStream;

    public Observable<ThemeConfig.TopBarColors> topBarColorsStream;

    Observable<List<VoiceSelectDisplayObject>> voiceStream;

    public VoiceSelectViewModel() {
        this.ttsManager = TtsManager.getInstance();
        this.voiceIdMap = new HashMap<>();
        this.currentVoiceStream = ttsManager.voiceStateStream;
        topBarColorsStream = ConfigurationRepositoryFactory.INSTANCE.getRepo().getThemeConfig().map(ThemeConfig::getTopBarColors);

        // defer builds a fresh combineLatest for each subscriber at subscribe time. combineLatest
        // emits only once each of its three sources has produced a value, and then again on every
        // later change to any of them.
        voiceStream = Observable.defer(
                this::buildCombinedStream
        ).observeOn(AndroidSchedulers.mainThread());
    }

    private List<VoiceSelectDisplayObject> convertToDisplayObject(
            TtsDownloadState downloadStatusValue, @Nullable Voice currentVoice, List<Voice> voices
    ) {
        List<VoiceSelectDisplayObject> result = new ArrayList<>();
        // A download row is placed first only while the state is DOWNLOADING.
        if (downloadStatusValue == TtsDownloadState.DOWNLOADING) {
            result.add(new DownloadDisplayObject());
        }

        String currentVoiceId = currentVoice != null ? currentVoice.getName() : "";

        // The map is cleared and refilled on every emission, so it reflects only the latest voice
        // list. If two voices share a name, the later one wins.
        voiceIdMap.clear();
        for (Voice voice : voices) {
            voiceIdMap.put(voice.getName(), voice);

            boolean isActive = voice.getName().equals(currentVoiceId);
            // The voice name serves both as the row id and as its label, which is what selectVoice
            // looks up.
            result.add(new VoiceDisplayObject(voice.getName(), voice.getName(), isActive, voice));
        }

        return result;
    }

    private List<VoiceSelectDisplayObject> buildVoiceList(
            TtsDownloadState ttsDownloadState,
            VoiceState ttsVoiceState,
            List<Voice> voices
    ) {
        List<VoiceSelectDisplayObject> uiObjects = convertToDisplayObject(
                ttsDownloadState,
                ttsVoiceState.voice,
                voices
        );
        return uiObjects;
    }

    private Observable<List<VoiceSelectDisplayObject>> buildCombinedStream() {
        return Observable.combineLatest(
                ttsManager.downloadStateStream,
                currentVoiceStream,
                ttsManager.voicesStream,
                this::buildVoiceList
        );
    }

    /**
     * Ids not present in the latest list are ignored. For a known id, the selection is made by
     * calling setActive(true) on the Voice itself.
     */
    public void selectVoice(String voiceId) {
        Voice voice = voiceIdMap.get(voiceId);
        if (voice != null) {
            voice.setActive(true);
        }
    }
}
