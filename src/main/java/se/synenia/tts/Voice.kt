/*
 * Wraps an Android TTS voice together with the manager that switches voices. Equality, hashing and
 * toString all rest on the engine voice's name.
 */
package se.synenia.tts

import unnamed.TtsManager

/**
 * A voice of the text-to-speech engine, known by its engine name.
 */
class Voice internal constructor(
    internal val engineVoice: android.speech.tts.Voice,
    private val manager: TtsManager,
) {
    fun getName(): String = engineVoice.name

    /**
     * true makes this the voice the engine speaks with; false gives the engine's default voice back
     * when this one is active.
     */
    fun setActive(active: Boolean) {
        if (active) manager.activate(this) else manager.deactivate(this)
    }

    /**
     * Compares names only, so wrappers around different engine voice objects, or tied to different
     * managers, are equal when their names match.
     */
    override fun equals(other: Any?) = other is Voice && other.getName() == getName()

    override fun hashCode() = getName().hashCode()

    override fun toString() = getName()
}
