package se.synenia.media.audio.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import se.synenia.media.reader.audio.PlayerStateHolder
import unnamed.AudioQueuePlayer

/** The app's media service: it owns the audio queue player, built over the app's audio storage and article audio lookup. */
class AudioService : Service(), KoinComponent {

    lateinit var player: AudioQueuePlayer
        private set

    override fun onCreate() {
        super.onCreate()
        player = AudioQueuePlayer(this, get(), get())
        PlayerStateHolder.attach(player)
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
