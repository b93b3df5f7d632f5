/*
 * Checks the controller shared through DanmaManager with speed 100 and a 1 s launch interval.
 * Items start at the right edge and scroll left. Positions are read back by drawing the view onto
 * a Canvas that records each text's x instead of painting it.
 */
package danma

import android.graphics.Canvas
import android.graphics.Paint
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DanmaControllerTest {
    private fun drawn(view: DanmaView): Map<String, Float> {
        val texts = mutableMapOf<String, Float>()
        view.getView().draw(object : Canvas() {
            // Drawing the same text again overwrites its entry, so the map keeps the last x for
            // each text.
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) { texts[text] = x }
        })
        return texts
    }

    @Test
    fun danmasLaunchByIntervalAndScrollLeftUntilStopped() {
        val controller = DanmaManager.controller!!
        controller.configure(DanmaConfig(speed = 100f, intervalTimeArray = floatArrayOf(1f)))
        // The null entry takes no launch slot: second starts at 1 s, right after first.
        controller.setDanmas(listOf(DanmaItem("first"), null, DanmaItem("second")))
        val view = controller.createView(RuntimeEnvironment.getApplication())
        // The view is 1000 wide, so an item starts at x 1000 and after 0.5 s at 100 per second
        // sits at 950.
        view.getView().layout(0, 0, 1000, 400)

        controller.start()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(mapOf("first" to 950f), drawn(view)) // 100 dp/s at density 1; second waits 1 s

        controller.start(1500)
        // At 1.5 s first is at 1000 − 150 = 850; second started at 1 s, so after 0.5 s it is at
        // 950.
        assertEquals(mapOf("first" to 850f, "second" to 950f), drawn(view))

        controller.stop()
        // After stop nothing is drawn, so stop removes the items on screen as well as halting
        // them.
        assertTrue(drawn(view).isEmpty())
    }
}
