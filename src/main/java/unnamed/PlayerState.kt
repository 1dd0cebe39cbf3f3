/*
 * Holds a snapshot of the player as data classes compared by value, so two snapshots with equal
 * status, queue, current item, position, speed and time compare equal.
 */
package unnamed

/**
 * The media session's player state, as the start page reads it: status, the queue, the current
 * item, its position (ms), the playback speed and when the position was taken.
 */
data class PlayerState(
    val playbackInfo: PlaybackInfo,
    val queue: List<QueueEntry>,
    val currentItem: AudioItem?,
    val position: Long,
    val speed: Float,
    val updateTime: Long,
)

data class PlaybackInfo(val status: PlaybackStatus, val hasNext: Boolean, val hasPrevious: Boolean)

enum class PlaybackStatus { Stopped, Closed, Paused, Playing, Loading, Error }
