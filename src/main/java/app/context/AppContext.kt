/*
 * Tracks activities through lifecycle callbacks so that other code can reach the top activity, the
 * visible fragment and the foreground state. It also forwards Flutter page opens and method calls.
 * Nothing is tracked until this object gets lifecycle callbacks from the Application. Until then
 * currentActivity is null and currentActivity() throws.
 */
package app.context

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.idlefish.flutterboost.FlutterBoost
import com.idlefish.flutterboost.FlutterBoostRouteOptions
import com.zenbefen.android.mod_flutter.FlutterChannel
import java.util.LinkedList

/**
 * 当前Activity/Fragment：由Application的生命周期回调喂入
 */
class AppContext private constructor() : Application.ActivityLifecycleCallbacks {
    // Open activities, oldest first, the resumed one last (HomeRedirector reads it by name).
    private val activityQueue = LinkedList<Activity>()

    /**
     * The number of activities between onStart and onStop. isForeground reads it.
     */
    private var started = 0

    val currentActivity: Activity? get() = activityQueue.peekLast()

    /** True while any activity is started. */
    val isForeground get() = started > 0

    val activity: Activity? get() = currentActivity

    /**
     * The non-null form of currentActivity. It throws IllegalStateException with "no activity"
     * when no activity is tracked.
     */
    fun currentActivity(): Activity = checkNotNull(currentActivity) { "no activity" }

    /** The deepest resumed, shown fragment of the current activity. */
    val currentFragment: Fragment?
        get() {
            var fragments = (currentActivity as? FragmentActivity)?.supportFragmentManager?.fragments
            var current: Fragment? = null
            while (true) {
                // At each level it picks the last fragment that is resumed, not hidden,
                // user-visible and has a view, then searches that fragment's children. When a
                // level has no match, it returns the previous pick, or null at the top level.
                current = fragments?.lastOrNull { it.isResumed && !it.isHidden && it.userVisibleHint && it.view != null } ?: return current
                fragments = current.childFragmentManager.fragments
            }
        }

    /** Opens a Flutter page through FlutterBoost's route delegate. */
    fun dispatch(options: FlutterBoostRouteOptions) = FlutterBoost.instance().open(options)

    /** Calls [method] on the Flutter side. */
    fun callFlutter(method: String, arguments: Any?) = FlutterChannel.nativeInvokeFlutter.invokeMethod(method, arguments)

    val flutterApp get() = this

    /** Closes the current Flutter page: its container activity ends. */
    fun closeFlutterPage() = currentActivity?.finish()

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activityQueue.add(activity)
    }

    /**
     * Removing before adding keeps one entry per activity and moves the resumed one to the end,
     * where currentActivity reads it.
     */
    override fun onActivityResumed(activity: Activity) {
        activityQueue.remove(activity)
        activityQueue.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Without this, finished activities would stay in the queue and could come back as
        // currentActivity.
        activityQueue.remove(activity)
    }

    override fun onActivityStarted(activity: Activity) {
        started++
    }

    override fun onActivityStopped(activity: Activity) {
        started--
    }

    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    companion object {
        private val INSTANCE = AppContext()

        @JvmStatic
        fun instance() = INSTANCE

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
