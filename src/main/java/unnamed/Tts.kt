/*
 * Wraps Android's TextToSpeech engine and publishes its voices, the active voice and a download
 * state as Rx streams that replay their latest value. Nothing is read until the engine's init
 * callback posts a refresh to the main looper. activate and deactivate change the engine's voice
 * and refresh as well. Each refresh rereads the engine, pushes all three values and keeps
 * reposting itself while the active voice's data is missing.
 */
package unnamed

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.BehaviorSubject
import org.koin.java.KoinJavaComponent
import se.synenia.tts.Voice
import timber.log.Timber

/**
 * The voice the engine speaks with; null before the engine is ready or when it has none.
 */
data class VoiceState(@JvmField val voice: Voice?)

enum class TtsDownloadState { IDLE, DOWNLOADING }

/**
 * The app's text-to-speech voices, over Android's TextToSpeech engine. Each stream holds its
 * latest value: nothing is known until the engine reports itself ready. A voice whose data is not
 * installed is fetched by the engine once it is selected; until its data is there the download
 * state is DOWNLOADING, and the voices are read again every few seconds.
 */
class TtsManager(context: Context) {

    /**
     * Each subject starts with an empty value, so subscribers get one before the engine is ready;
     * the public streams skip repeats by equals.
     */
    private val voiceState = BehaviorSubject.createDefault(VoiceState(null))
    private val downloadState = BehaviorSubject.createDefault(TtsDownloadState.IDLE)
    private val voices = BehaviorSubject.createDefault(emptyList<Voice>())
    private val handler = Handler(Looper.getMainLooper())
    /**
     * One shared Runnable lets refresh cancel a queued poll by identity before it runs or reposts,
     * so at most one poll is ever pending.
     */
    private val refreshTask = Runnable { refresh() }

    @JvmField
    val voiceStateStream: Observable<VoiceState> = voiceState.distinctUntilChanged()

    @JvmField
    val downloadStateStream: Observable<TtsDownloadState> = downloadState.distinctUntilChanged()

    @JvmField
    val voicesStream: Observable<List<Voice>> = voices.distinctUntilChanged()

    private val engine: TextToSpeech = TextToSpeech(context.applicationContext) { status ->
        if (status == TextToSpeech.SUCCESS) {
            handler.post(refreshTask)
        } else {
            Timber.w("Text-to-speech engine not available (%d)", status)
        }
    }

    // Voices exist only once the engine is ready, so these two need no check of their own.
    internal fun activate(voice: Voice) {
        // A failed setVoice leaves all three streams as they were.
        if (engine.setVoice(voice.engineVoice) == TextToSpeech.SUCCESS) refresh()
    }

    internal fun deactivate(voice: Voice) {
        if (engine.voice?.name == voice.getName()) {
            engine.defaultVoice?.let { engine.setVoice(it) }
            refresh()
        }
    }

    private fun refresh() {
        handler.removeCallbacks(refreshTask)
        val engineVoices = engine.voices.orEmpty().sortedBy { it.name }
        // Prefers the same-named entry from the engine's list, whose features drive the download
        // check; if none matches, the engine's own voice object is used.
        val current = engine.voice?.let { active -> engineVoices.firstOrNull { it.name == active.name } ?: active }
        val downloading = current?.features?.contains(TextToSpeech.Engine.KEY_FEATURE_NOT_INSTALLED) == true
        voices.onNext(engineVoices.map { Voice(it, this) })
        voiceState.onNext(VoiceState(current?.let { Voice(it, this) }))
        downloadState.onNext(if (downloading) TtsDownloadState.DOWNLOADING else TtsDownloadState.IDLE)
        if (downloading) handler.postDelayed(refreshTask, DOWNLOAD_POLL_MILLIS)
    }

    companion object {
        private const val DOWNLOAD_POLL_MILLIS = 2000L

        /**
         * The one kept by Koin for the running application.
         */
        @JvmStatic
        fun getInstance(): TtsManager = KoinJavaComponent.get(TtsManager::class.java)
    }
}
