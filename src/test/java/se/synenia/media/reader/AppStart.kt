package se.synenia.media.reader

import contentapi.ContentApiServer
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import se.synenia.media.reader.database.TitleCache
import se.synenia.media.reader.net.SyneniaContentApi
import se.synenia.media.reader.utils.ConfigurationRepositoryFactory

/**
 * The README's start command: starts the content API stand-in with its sample data, boots the app
 * in its host (Robolectric, as Android starts it) and prints what it shows.
 * Run with `mvn -q -B test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        println("Started ${app.javaClass.name} (${app.packageName}), Koin running: ${GlobalContext.getOrNull() != null}")
        val config = ConfigurationRepositoryFactory.repo.config
        println("App config from ${server.url}: app name ${config?.appName}, media host ${SyneniaContentApi.mediaHost}")
        ConfigurationRepositoryFactory.repo.themeConfig.take(1).subscribe { println("Theme: $it") }
        TitleCache.update(false) { fresh, titles -> println("Titles (fresh: $fresh): ${titles.joinToString { it.name }}") }
    }

    companion object {
        private val server = ContentApiServer.sample().start()

        @BeforeClass
        @JvmStatic
        fun startServer() {
            System.setProperty(SyneniaContentApi.BASE_URL_PROPERTY, server.url)
            RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        }
    }
}
