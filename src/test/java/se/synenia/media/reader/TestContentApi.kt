/*
 * Holds one content API server for all tests, points the app at it, makes Rx io work run in place
 * and empties the server between tests. idleUntil drives the main looper until a condition holds.
 */
package se.synenia.media.reader

import android.os.Looper
import contentapi.ContentApiServer
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import org.robolectric.Shadows.shadowOf
import se.synenia.media.reader.net.SyneniaContentApi

/**
 * The content API stand-in for tests. install() runs before the Application starts; Rx io work
 * then runs in place, so a request has finished when its call returns.
 */
object TestContentApi {
    /**
     * The server starts once, when the object is first used, and serves the whole test run.
     */
    val server: ContentApiServer = ContentApiServer().start()

    fun install() {
        System.setProperty(SyneniaContentApi.BASE_URL_PROPERTY, server.url)
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
    }

    /**
     * Clears every list and flag a test may set, the recorded calls included, so no test sees
     * another's data.
     */
    fun reset() = with(server) {
        appConfig = null
        titles.clear()
        favorites.clear()
        replacedTitles.clear()
        customContent.clear()
        notificationsEnabled = false
        pushTopics.clear()
        topicSubscriptions.clear()
        issues.clear()
        startPageArticles.clear()
        podcasts.clear()
        calls.clear()
    }
}

/** Runs the main looper until the condition holds; fails after 5 s. */
fun idleUntil(condition: () -> Boolean) {
    // The deadline is five seconds of wall time, counted from the call.
    val end = System.currentTimeMillis() + 5000
    while (true) {
        // The looper is idled before each check, so the condition is tested at least once and
        // idleUntil { true } just runs pending main-thread work. The 5 ms sleep lets other threads
        // progress between rounds.
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > end) throw AssertionError("Condition not met in 5 s")
        Thread.sleep(5)
    }
}
