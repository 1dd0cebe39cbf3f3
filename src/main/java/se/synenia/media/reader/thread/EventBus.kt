/*
 * Gives Java and Kotlin callers one static path to greenrobot's default EventBus instance.
 */
package se.synenia.media.reader.thread

/**
 * The app's event bus: greenrobot's default bus, the one the whole app posts on.
 */
object EventBus {
    @JvmStatic
    fun getDefault(): de.greenrobot.event.EventBus = de.greenrobot.event.EventBus.getDefault()
}
