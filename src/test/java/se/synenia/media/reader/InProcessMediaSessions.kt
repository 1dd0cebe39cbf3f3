/*
 * Gives Robolectric's media session manager a working session service inside the test process.
 * createSession returns a session binder whose setters store playback state, metadata and queue
 * and push each change to the registered controller callbacks. It also builds a controller binder
 * that reads these values back and turns transport commands into calls on the session's callback
 * stub. Both binders are dynamic proxies built by binder, which dispatches on the method name.
 * PlainMediaController only marks MediaController for Robolectric and shadows no methods.
 */
package se.synenia.media.reader

import android.content.pm.ParceledListSlice
import android.media.MediaMetadata
import android.media.session.ISession
import android.media.session.ISessionCallback
import android.media.session.ISessionController
import android.media.session.ISessionControllerCallback
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.MediaSessionManager
import android.media.session.ParcelableListBinder
import android.media.session.PlaybackState
import android.os.Binder
import android.os.Bundle
import android.os.Process
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaSessionManager
import java.lang.reflect.Proxy

/**
 * Stand-in for Android's media session service, which Robolectric leaves out (its sessions drop what
 * they publish, and its controllers' commands): a session made in this process gets a controller
 * binder that keeps the session's state, metadata and queue, tells the registered controllers of
 * each change and hands their transport commands to the session's callback. Set for every test in
 * robolectric.properties.
 */
@Implements(MediaSessionManager::class)
class InProcessMediaSessionManager : ShadowMediaSessionManager() {

    @Implementation
    fun createSession(callback: MediaSession.CallbackStub, tag: String, sessionInfo: Bundle?): ISession {
        // These locals are captured by both proxies and are the session's only state, and each
        // created session gets its own set.
        var state: PlaybackState? = null
        var metadata: MediaMetadata? = null
        var queue: List<MediaSession.QueueItem>? = null
        val controllers = mutableListOf<ISessionControllerCallback>()
        // Reads are answered from the shared locals. registerCallback takes the callback as its
        // second argument, unregisterCallback as its first. Commands get this process's pid and
        // uid as the caller's, since both ends live here. Other names map by reflection to the
        // callback method named "on" plus the capitalised name, which takes two more parameters,
        // with pid and uid placed after the first argument. So play(x) reaches onPlay(x, pid,
        // uid), and a name with no match returns a default.
        val controller = binder<ISessionController> { name, args ->
            when (name) {
                "registerCallback" -> controllers += args[1] as ISessionControllerCallback
                "unregisterCallback" -> controllers -= args[0] as ISessionControllerCallback
                "getPlaybackState" -> state
                "getMetadata" -> metadata
                "getQueue" -> queue?.let { ParceledListSlice(it) }
                "getTag" -> tag
                "skipToQueueItem" -> callback.onSkipToTrack(args[0] as String, Process.myPid(), Process.myUid(), args[1] as Long)
                // play, pause, rewind, fastForward, next, ... reach the callback's onPlay, onPause, ...
                else -> ISessionCallback::class.java.methods.find { it.name == "on" + name.replaceFirstChar(Char::uppercase) && it.parameterCount == args.size + 2 }
                    ?.invoke(callback, args[0], Process.myPid(), Process.myUid(), *args.drop(1).toTypedArray())
            }
        }
        // Every set updates the stored value first and then notifies each registered controller
        // synchronously, so a controller reading back in its callback sees the new value.
        return binder { name, args ->
            when (name) {
                "getController" -> controller
                "setPlaybackState" -> { state = args[0] as PlaybackState?; controllers.forEach { it.onPlaybackStateChanged(state) } }
                "setMetadata" -> { metadata = args[0] as MediaMetadata?; controllers.forEach { it.onMetadataChanged(metadata) } }
                "getBinderForSetQueue" -> ParcelableListBinder(MediaSession.QueueItem::class.java) { items ->
                    queue = items
                    // Each queue pushed through this binder replaces the stored one and goes to
                    // controllers wrapped in a ParceledListSlice.
                    controllers.forEach { it.onQueueChanged(ParceledListSlice(items)) }
                }
                "resetQueue" -> { queue = null; controllers.forEach { it.onQueueChanged(null) } }
                else -> null
            }
        }
    }

    /**
     * Each proxy answers asBinder with the one Binder made for it. A null result becomes false, 0
     * or 0L for primitive return types, since null cannot be unboxed there, and stays null
     * otherwise.
     */
    private inline fun <reified T> binder(crossinline handle: (String, Array<Any?>) -> Any?): T {
        val binder = Binder()
        return Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
            if (method.name == "asBinder") binder
            else handle(method.name, args ?: emptyArray()) ?: when (method.returnType) {
                java.lang.Boolean.TYPE -> false
                Integer.TYPE -> 0
                java.lang.Long.TYPE -> 0L
                else -> null
            }
        } as T
    }
}

/** Android's own MediaController, reading the session's binder, in place of Robolectric's, which keeps a state of its own. */
@Implements(MediaController::class)
class PlainMediaController
