/*
 * Checks that the Application Robolectric starts is SyneniaReaderApplication and that its start-up
 * brings up a Koin context.
 */
package se.synenia.media.reader.activity

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SyneniaReaderApplicationTest {

    @Test
    fun androidStartsTheApplicationWithKoin() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is SyneniaReaderApplication)
        // GlobalContext.getOrNull is null until Koin is started, so a non-null value shows
        // start-up started it.
        assertNotNull(GlobalContext.getOrNull())
    }
}
