package se.synenia.media.reader.activity

import android.app.Application
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.ksp.generated.module
import se.synenia.media.reader.consentmanagement.di.module.MainCmpKoinModule
import se.synenia.media.reader.di.appModule

class SyneniaReaderApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        startKoin {
            androidContext(this@SyneniaReaderApplication)
            modules(appModule, MainCmpKoinModule().module)
        }
    }

    override fun onTerminate() {
        stopKoin()
        super.onTerminate()
    }
}
