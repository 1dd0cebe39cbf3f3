/*
 * Runs small Android-bound classes under Robolectric with real platform objects: custom-tab
 * session tokens, a text watcher, indicator animation listeners, a deferred log task and a
 * receiver registration helper. Each test builds what the class needs from the application
 * context, triggers it directly, and checks the state it leaves behind, such as stored
 * preferences, recorded callbacks or the shadow's registered receivers.
 */
package unnamed

import android.animation.ValueAnimator
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.os.Binder
import android.support.customtabs.ICustomTabsCallback
import android.text.Editable
import android.widget.EditText
import android.widget.TextView
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import com.google.android.gms.common.api.internal.zabx
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SmallAndroidFragmentsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun sessionTokensMatchByPendingIntentElseByBinder() {
        val binder = Binder()
        fun session(b: Binder) = ICustomTabsCallback.Stub.asInterface(b)
        // With a binder and no pending intent, equality goes by the binder.
        val token = SessionToken(session(binder), null)
        assertEquals(token, SessionToken(session(binder), null))
        // Equal tokens must hash alike, so hashCode follows the same key as equals.
        assertEquals(token.hashCode(), SessionToken(session(binder), null).hashCode())
        assertNotEquals(token, SessionToken(session(Binder()), null))
        val pending = PendingIntent.getBroadcast(app, 0, Intent("tabs"), PendingIntent.FLAG_IMMUTABLE)
        // Once both sides have a pending intent, it decides equality alone, whether or not a
        // binder is present.
        assertEquals(SessionToken(null, pending), SessionToken(session(binder), pending))
        // A token with a pending intent does not equal one without it, even with the same binder.
        assertNotEquals(token, SessionToken(session(binder), pending))
        // A token with neither key is rejected with IllegalStateException.
        assertThrows(IllegalStateException::class.java) { SessionToken(null, null) }
    }

    @Test
    fun textWatcherForwardsEachChangedText() {
        val seen = mutableListOf<Pair<TextView, String>>()
        val edit = EditText(app)
        // The handler receives the watched view together with the text after each change.
        val watcher = EditableTextWatcher(object : TextChangeHandler {
            override fun handleTextChange(view: TextView, text: Editable) { seen += view to text.toString() }
        }, edit)
        edit.addTextChangedListener(watcher)
        // setText fires afterTextChanged once, giving one recorded entry.
        edit.setText("abc")
        // A null Editable is ignored, so no second entry appears.
        watcher.afterTextChanged(null)
        assertEquals(listOf<Pair<TextView, String>>(edit to "abc"), seen)
    }

    @Test
    fun indicatorListenersCycleTheColourAndReportTheEnd() {
        // A minimal concrete drawable, so that only the indicator listeners' logic is in play.
        val drawable = object : IndicatorDrawable() {
            override fun draw(canvas: Canvas) {}
            override fun setAlpha(alpha: Int) {}
            override fun setColorFilter(colorFilter: ColorFilter?) {}
            @Deprecated("Drawable's") override fun getOpacity() = PixelFormat.OPAQUE
        }
        // Three colours starting on the last one, so the next repeat must wrap around.
        val indicator = AnimatedIndicator(AnimatedIndicator.Spec(intArrayOf(1, 2, 3)), drawable).apply { colorIndex = 2 }
        // Listener kind 0 handles repeats: it moves to the next colour, 2 wrapping to 0 with three
        // colours, and marks the colour as changed.
        IndicatorAnimatorListener(indicator, 0).onAnimationRepeat(ValueAnimator())
        assertEquals(0, indicator.colorIndex)
        assertTrue(indicator.colorChanged)
        var ended: Drawable? = null
        indicator.animationCallback = object : Animatable2Compat.AnimationCallback() {
            override fun onAnimationEnd(drawable: Drawable) { ended = drawable }
        }
        // Listener kind 1 handles the end and passes the indicator's drawable to the registered
        // callback.
        IndicatorAnimatorListener(indicator, 1).onAnimationEnd(ValueAnimator())
        assertSame(drawable, ended)
    }

    @Test
    fun deferredLogTaskStoresTheSampledLineAndDeliversResponses() {
        val prefs = app.getSharedPreferences("measurement", Context.MODE_PRIVATE)
        // The record uses health_monitor as its key prefix, and its value and count keys are read
        // back below.
        val config = PersistedConfig(prefs).apply { initialized = true }
        config.errorRecord = SampledValueRecord(config, "health_monitor")
        val host = ServiceHost(app, config).apply { this.config.isMainProcess = true }
        // Level 6 with the message Failed and three arguments, one of them null. The stored line
        // is a prefix and colon, then the message, a colon, and the non-null arguments joined by a
        // comma and space.
        DeferredLogTask(host.logger, 6, "Failed", "x", null, 3).run()
        assertEquals("2EC97001:Failed: x, 3", prefs.getString("health_monitor:value", null))
        // The count starts at 1 for the first stored line.
        assertEquals(1L, prefs.getLong("health_monitor:count", 0))
        // An entry over 1024 characters from a short message is cut, not lost.
        DeferredLogTask(host.logger, 6, "Failed", "x".repeat(1100), null, 3).run()
        // The count still rises for the over-long entry.
        assertEquals(2L, prefs.getLong("health_monitor:count", 0))

        val got = mutableListOf<String>()
        val target = object : ResponseCallback.Target {
            override fun onResponse(url: String?, status: Int, error: Throwable?, body: ByteArray?, headers: Map<*, *>?) { got += "response $url $status" }
            override fun onResult(success: Boolean, status: Int, error: Throwable?, body: ByteArray?) { got += "result $success $status" }
        }
        // ResponseCallback kind 0 forwards to onResponse with the URL and status. Kind 1 forwards
        // to onResult, reporting success true for status 204.
        DeferredLogTask("u", ResponseCallback(0, target), 200, null, null, null).run()
        DeferredLogTask("u", ResponseCallback(1, target), 204, null, null, null).run()
        assertEquals(listOf("response u 200", "result true 204"), got)
    }

    @Test
    fun receiverIsRegisteredExportedOnNewerAndroid() {
        val receiver = zabx(null)
        // Android needs an explicit exported flag on receivers registered at run time on newer
        // versions, and the helper supplies it.
        ReceiverCompat.registerReceiver(app, receiver, IntentFilter("gms"))
        val registered = shadowOf(app).registeredReceivers.single { it.broadcastReceiver === receiver }
        // The flags must equal the exported flag exactly, with nothing else added, and the
        // filter's action passes through unchanged.
        assertEquals(Context.RECEIVER_EXPORTED, registered.flags)
        assertEquals("gms", registered.intentFilter.getAction(0))
    }
}
