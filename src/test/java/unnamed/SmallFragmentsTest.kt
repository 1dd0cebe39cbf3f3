/*
 * Plain JVM tests, without Robolectric, for small pieces: a lazy that retries after a failure, a
 * frame clock that parks awaiters until a frame is dispatched, visibility ordering, a key/value
 * encoder, item protobuf messages, enter/exit animation specs and a sort-key function. Each one is
 * driven through the public interface its callers use, such as Lazy, MonotonicFrameClock or
 * Comparator.
 */
package unnamed

import androidx.compose.animation.EnterExitState
import androidx.compose.animation.EnterExitState.PostExit
import androidx.compose.animation.EnterExitState.PreEnter
import androidx.compose.animation.EnterExitState.Visible
import androidx.compose.animation.core.Transition
import androidx.compose.animation.core.spring
import androidx.compose.runtime.MonotonicFrameClock
import androidx.compose.ui.unit.IntSize
import com.google.firebase.encoders.FieldDescriptor
import com.google.firebase.encoders.ObjectEncoderContext
import java.lang.reflect.Proxy
import kotlinx.coroutines.CoroutineStart.UNDISPATCHED
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import se.synenia.media.reader.screens.archive.datasource.PagingDataSource
import se.synenia.prenly.domain.model.Title

class SmallFragmentsTest {

    @Test
    fun syncLazyComputesOnceAndRetriesAfterAFailure() {
        var calls = 0
        // The first computation throws and the second succeeds, so the value records the call
        // count at the successful run.
        val lazy: Lazy<*> = SyncLazy { if (++calls == 1) error("first") else "v$calls" }
        assertEquals("Lazy value not initialized yet.", lazy.toString())
        // The failure is rethrown but not cached: the lazy stays uninitialized, and the next read
        // computes again.
        assertThrows(IllegalStateException::class.java) { lazy.value }
        assertFalse(lazy.isInitialized())
        assertEquals("v2", lazy.value)
        assertEquals("v2", lazy.toString())
        // Only two calls in total: once a value is cached, later reads and toString do not
        // recompute.
        assertEquals(2, calls)
    }

    @Test
    fun frameClockResumesAwaitersWithTheFrameAndAsksOnceForIt() = runBlocking {
        var asks = 0
        // The callback counts how often the clock asks for a new frame.
        val frameClock = FrameClock { asks++ }
        val clock: MonotonicFrameClock = frameClock
        // UNDISPATCHED runs up to the suspension point at once, so the awaiter is registered
        // before it is cancelled.
        val cancelled = launch(start = UNDISPATCHED) { clock.withFrameNanos { } }
        cancelled.cancel()
        // Cancelling removes the awaiter and clears the pending flag, so a cancelled wait leaves
        // nothing behind.
        assertTrue(frameClock.pending.isEmpty())
        assertEquals(0, frameClock.pendingFlag.get())
        val a = async(start = UNDISPATCHED) { clock.withFrameNanos { it * 2 } }
        val b = async(start = UNDISPATCHED) { clock.withFrameNanos { it + 1 } }
        // asks is 2: one from the cancelled wait and one shared by a and b, because b joins a
        // request that is already pending.
        assertEquals(2, asks)
        // Both awaiters get the same frame time: 10 * 2 = 20 and 10 + 1 = 11.
        frameClock.dispatchFrame(10)
        assertEquals(20L, a.await())
        assertEquals(11L, b.await())

        val failing: MonotonicFrameClock = FrameClock { throw IllegalStateException("no frames") }
        // Running it twice shows that each call rethrows the callback's failure. The second call
        // still asks instead of waiting on a request left pending by the first.
        repeat(2) { assertThrows(IllegalStateException::class.java) { runBlocking { failing.withFrameNanos { it } } } }
    }

    @Test
    fun packageVisibilityRanksAboveOnlyThePrivateOnesAndNormalizesToProtected() {
        val visibility = PackageVisibility.PACKAGE
        assertEquals(0, visibility.compareTo(visibility))
        // compareTo returns 1 against both private visibilities, -1 against protected and 0
        // against itself.
        assertEquals(1, visibility.compareTo(PrivateVisibility))
        assertEquals(1, visibility.compareTo(PrivateToThisVisibility))
        assertEquals(-1, visibility.compareTo(ProtectedVisibility))
        // Normalizing package visibility gives the ProtectedVisibility object itself.
        assertSame(ProtectedVisibility, visibility.normalize())
    }

    @Test
    fun customAttributeEncoderWritesKeyAndValue() {
        val added = mutableListOf<Pair<String, Any?>>()
        // A dynamic proxy implements ObjectEncoderContext. Each call records the field name and
        // value and returns the proxy, so chained add calls keep working.
        val context = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ObjectEncoderContext::class.java)) { proxy, _, args ->
            added += (args[0] as FieldDescriptor).name to args[1]
            proxy
        } as ObjectEncoderContext
        // The key field is written before the value field.
        CustomAttributeEncoder.INSTANCE.encode(KeyValueEntry("user", "42"), context)
        assertEquals(listOf("key" to "user", "value" to "42"), added)
    }

    @Test
    fun itemListMessageParsesAndWritesItsItems() {
        val builder = ItemBuilder(ItemMessage.getDefaultInstance())
        builder.setTimestamp(5)
        builder.setName("n")
        builder.setSource("s")
        val item = builder.build() as ItemMessage
        // The serialized bytes are compared exactly, so both field order and encoding are fixed.
        assertArrayEquals(byteArrayOf(8, 5, 18, 1, 'n'.code.toByte(), 26, 1, 's'.code.toByte()), item.toByteArray())
        // The list form is the item's bytes behind a two-byte prefix; parsing and re-serializing
        // must give back the same bytes.
        val bytes = byteArrayOf(10, 8) + item.toByteArray()
        val list = ItemListMessage.getDefaultInstance().parserForType.parseFrom(bytes) as ItemListMessage
        assertEquals(1, list.itemsCount)
        assertEquals(listOf(item), list.itemsList)
        assertArrayEquals(bytes, list.toByteArray())
    }

    @Test
    fun enterExitSpecsFollowTheSegment() {
        val sizeSpec = spring<IntSize>(stiffness = 1f)
        // The enter side carries a size-change spec, and the exit side carries none.
        val modifier = EnterExitModifier(EnterExitModifier.Side(TransitionData(SizeChangeSpec(sizeSpec))), EnterExitModifier.Side(TransitionData(null)))
        fun segment(from: EnterExitState, to: EnterExitState) = object : Transition.Segment<EnterExitState> {
            override val initialState = from
            override val targetState = to
        }
        // Kind 0 picks the size spec: entering uses the enter side's own spec, while exiting has
        // none and gets the default size spec.
        assertSame(sizeSpec, EnterExitSpecLambda(modifier, 0).invoke(segment(PreEnter, Visible)))
        assertSame(DefaultSpecs.DEFAULT_SIZE_SPEC, EnterExitSpecLambda(modifier, 0).invoke(segment(Visible, PostExit)))
        // Kind 1 yields the default spec even when entering.
        assertSame(DefaultSpecs.DEFAULT_SPEC, EnterExitSpecLambda(modifier, 1).invoke(segment(PreEnter, Visible)))
    }

    @Test
    fun sortOrderFunctionKeysPagesAndTitles() {
        val titles = listOf(Title(1, "b", sortOrder = 2), Title(2, "a", sortOrder = 1))
        // Key 1 sorts titles by sortOrder, so the title with sortOrder 1 (id 2) comes before the
        // one with sortOrder 2 (id 1).
        assertEquals(listOf(2, 1), titles.sortedWith(Comparator.comparingInt(SortOrderFunction(1))).map { it.id })
        val pages = listOf(PagingDataSource.Page(3), PagingDataSource.Page(1))
        // Key 0 sorts pages by page number.
        assertEquals(listOf(1, 3), pages.sortedWith(Comparator.comparingInt(SortOrderFunction(0))).map { it.pageNumber })
    }
}
