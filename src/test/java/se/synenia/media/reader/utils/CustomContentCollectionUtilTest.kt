/*
 * Checks the key lookups CustomContentCollectionUtil makes in the server's custom content.
 * getString returns the text, or a default when the entry is empty or absent. getUrl returns only
 * entries of type URL that parse as a URL; otherwise it gives null or the fallback passed in.
 */
package se.synenia.media.reader.utils

import java.net.URL
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import se.synenia.media.reader.R
import se.synenia.media.reader.TestContentApi

@RunWith(RobolectricTestRunner::class)
class CustomContentCollectionUtilTest {

    @After
    fun reset() = TestContentApi.reset()

    @Test
    fun stringsAndUrlsByKeyWithDefaults() {
        with(TestContentApi.server.customContent) {
            // Each entry pairs a value with its type, TEXT or URL.
            put("greeting", "Hello" to "TEXT")
            put("empty", "" to "TEXT")
            put("help", "https://help.example/faq" to "URL")
            put("broken", "no url at all" to "URL")
        }
        val fallback = URL("https://fallback.example")

        assertEquals("Hello", CustomContentCollectionUtil.getString("greeting"))
        // An empty text counts as missing and yields the default.
        assertEquals("default", CustomContentCollectionUtil.getString("empty", "default"))
        assertEquals("default", CustomContentCollectionUtil.getString("absent", "default"))
        // With a null key the given string resource is used, here app_name.
        assertEquals("Synenia Reader", CustomContentCollectionUtil.getString(RuntimeEnvironment.getApplication(), null, R.string.app_name))
        assertEquals(URL("https://help.example/faq"), CustomContentCollectionUtil.getUrl("help"))
        // A TEXT entry is not returned as a URL, even when its key is asked for.
        assertNull(CustomContentCollectionUtil.getUrl("greeting"))
        // A URL entry that does not parse gives null rather than an exception.
        assertNull(CustomContentCollectionUtil.getUrl("broken"))
        // An absent key yields the fallback; Locale.US is passed along with it.
        assertEquals(fallback, CustomContentCollectionUtil.getUrl("absent", fallback, Locale.US))
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = TestContentApi.install()
    }
}
