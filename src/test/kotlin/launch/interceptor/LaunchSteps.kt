package launch.interceptor

import android.os.Looper
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import app.launcher.LauncherCenter
import app.launcher.LauncherInterceptor
import app.launcher.LauncherRequest
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Runs one launch step in an activity's container and tells whether the chain went on. */
class LaunchSteps(step: LauncherInterceptor) {
    val activity: FragmentActivity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    val container = FrameLayout(activity)
    var finished = false

    init {
        activity.setContentView(container)
        LauncherCenter.clearInterceptors()
        LauncherCenter.addInterceptor(step)
        LauncherCenter.observeFlowFinished(activity) { finished = it }
        LauncherCenter.startChain(LauncherRequest(container))
        idle()
    }

    fun idle(waitMs: Long = 0) {
        if (waitMs > 0) Thread.sleep(waitMs)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
