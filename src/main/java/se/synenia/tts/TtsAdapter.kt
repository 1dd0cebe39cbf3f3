/*
 * The interface the TTS engine code calls back into for app settings. Voice and package names are
 * plain strings, and downloadExpansionFile accepts a null callback.
 */
package se.synenia.tts

import android.content.Context

/**
 * What the TTS engine asks of the app: its context, the chosen voice and TTS package, speech pitch
 * and rate, where downloaded voices live, and whom to call when voice data must be downloaded.
 */
interface TtsAdapter {
    fun getContext(): Context?
    fun getSelectedVoice(): String?
    fun setSelectedVoice(str: String)
    fun getSelectedTtsPackage(): String?
    fun setSelectedTtsPackage(str: String)
    fun getSpeechPitch(): Float
    fun getSpeechRate(): Float
    fun getAcapelaVoicePath(): String?
    fun downloadExpansionFile(callback: Runnable?)
}
