/*
 * Starts the app's shared services at process start: logging, the content API, Koin with the app
 * and consent modules, then a config reload and a forced title fetch, the latter through a
 * repository that Koin supplies.
 */
package se.synenia.media.reader.activity

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.ksp.generated.module
import se.synenia.media.reader.R
import se.synenia.media.reader.consentmanagement.di.module.MainCmpKoinModule
import se.synenia.media.reader.database.TitleCache
import se.synenia.media.reader.di.appModule
import se.synenia.media.reader.net.SyneniaContentApi
import se.synenia.media.reader.utils.ConfigurationRepositoryFactory
import timber.log.Timber

class SyneniaReaderApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Set first so handleMissingAppConfig can show its toast during the rest of startup.
        instance = this
        Timber.plant(Timber.DebugTree())
        SyneniaContentApi.init(this)
        startKoin {
            androidContext(this@SyneniaReaderApplication)
            modules(appModule, MainCmpKoinModule().module)
        }
        // Success is ignored; a failure is only logged.
        ConfigurationRepositoryFactory.repo.reload().subscribe({}, Timber::e)
        // Forced, so titles are fetched even if cached; the result reaches other code through
        // TitleCache and its event, not this callback.
        TitleCache.update(true) { _, _ -> }
    }

    override fun onTerminate() {
        instance = null
        stopKoin()
        Timber.uprootAll()
        super.onTerminate()
    }

    companion object {
        @Volatile
        private var instance: SyneniaReaderApplication? = null

        /**
         * Tells the user that the app can't run without its config, unless the app has ended.
         */
        fun handleMissingAppConfig() {
            Handler(Looper.getMainLooper()).post {
                instance?.let { Toast.makeText(it, R.string.app_config_missing, Toast.LENGTH_LONG).show() }
            }
        }
    }
}
