/*
 * Builds activities as the app starts them and saves what is on screen as a PNG under target/
 * instead of asserting. save draws the window's decor view into a bitmap. Native graphics mode is
 * needed so that drawing produces real pixels.
 */
package example

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import app.report.DataRepository
import com.zenbefen.android.mod_home.activity.HomeActivity
import com.zenbefen.android.mod_home.activity.SplashActivity
import launch.interceptor.awaitMain
import net.rentarex.Request
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Starts the app as Android does (Application, then the launch activity), runs the launch chain past
 * its splash, follows the activity it opens, and saves a screenshot of the screen in front to
 * target/screenshot.png (on a first start, the privacy policy sheet).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        // A first start, as ConfigCenter records it (its init runs once per JVM, so it may have run for home()).
        DataRepository.save(Request("application_first_installation", storeValue = true))
        var activity: android.app.Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The low-version splash holds the screen 400 ms on a real timer: run the main loop past it.
        awaitMain(1_000) { false }
        // If the splash started something, that activity is built from the same intent so it gets
        // its extras; if not, the splash itself is captured.
        shadowOf(activity).nextStartedActivity?.let {
            activity = Robolectric.buildActivity(Class.forName(it.component!!.className) as Class<android.app.Activity>, it)
                .setup().get()
            shadowOf(Looper.getMainLooper()).idle()
        }
        save(activity, "target/screenshot.png")
    }

    /** The home page as the launch chain leaves it: its tab bar from the shipped config. */
    @Test
    fun home() {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // The 500 ms idle lets delayed work on the home page finish before the capture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        save(activity, "target/home.png")
    }

    private fun save(activity: android.app.Activity, path: String) {
        val view = activity.window.decorView
        // createBitmap rejects a zero width or height, which a view that was never laid out has,
        // so each side is at least 1.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // PNG is lossless, so the quality argument has no effect; target/ must already exist for
        // the stream to open.
        File(path).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen in front: ${activity.javaClass.name}; screenshot: $path")
    }
}
