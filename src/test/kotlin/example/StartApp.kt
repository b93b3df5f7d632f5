package example

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.zenbefen.android.mod_home.activity.HomeActivity
import com.zenbefen.android.mod_home.activity.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Starts the app as Android does (Application, then the launch activity), follows the activity it
 * opens, and saves a screenshot of the screen in front to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        var activity: android.app.Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        save(activity, "target/home.png")
    }

    private fun save(activity: android.app.Activity, path: String) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File(path).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen in front: ${activity.javaClass.name}; screenshot: $path")
    }
}
