/*
 * The row kinds of the voice list, sealed so the adapter's when needs no else branch.
 */
package se.synenia.media.reader.screens.voiceselect.adapter.model

import se.synenia.tts.Voice

/**
 * A row of the voice list.
 */
sealed interface VoiceSelectDisplayObject

data class HeaderDisplayObject(val title: String) : VoiceSelectDisplayObject

/**
 * Shown while voice data downloads.
 */
class DownloadDisplayObject : VoiceSelectDisplayObject

/**
 * id is what a tap emits, and isActive sets the row's check.
 */
data class VoiceDisplayObject(val id: String, val name: String, val isActive: Boolean, val voice: Voice) : VoiceSelectDisplayObject
