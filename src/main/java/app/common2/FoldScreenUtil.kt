/*
 * Records the screen's smallest width and, on Android 11 and later, whether the display has a
 * cutout, in static fields shared by every caller. It reads them from each resumed activity or
 * from a configuration change. `registerCallbacks` must run first so that `onActivityResumed` can
 * fill the fields. `isFoldScreen` reads the stored width but queries the cutout live.
 * `updateFoldState` refreshes both fields when the configuration changes.
 */
package app.common2

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import app.debuglog.DebugLog

class FoldScreenUtil {

    companion object {
        /**
         * Stays 0 until the first resume or `updateFoldState`, so until then `isFoldScreen` can
         * only return true through the cutout check.
         */
        private var screenWidthDp = 0

        /**
         * Written here and in `updateFoldState` but not read by `isFoldScreen`.
         */
        private var noCutout = false

        class ActivityCallbacks : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

            }

            override fun onActivityStarted(activity: Activity) {

            }

            override fun onActivityResumed(activity: Activity) {
                try {
                    // The smallest width does not change on rotation, so only unfolding or a
                    // display switch moves it.
                    screenWidthDp = activity.resources.configuration.smallestScreenWidthDp
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        // `Activity.display` exists from API 30 (R), hence the version guard.
                        noCutout = activity.display?.cutout == null
                    }
                } catch (e: Exception) {
                    DebugLog.e("FoldScreenUtil", e)
                }

            }

            override fun onActivityPaused(activity: Activity) {

            }

            override fun onActivityStopped(activity: Activity) {

            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

            }

            override fun onActivityDestroyed(activity: Activity) {

            }
        }

        /**
         * Registers on the Application, so one call covers every later activity; the call is
         * skipped if the application context is not an Application.
         */
        fun registerCallbacks(context: Context) {
            (context.applicationContext as? Application)?.registerActivityLifecycleCallbacks(
                ActivityCallbacks()
            )

        }

        // Wider than 600dp, or a display without a cutout, counts as a fold screen
        fun isFoldScreen(context: Context): Boolean {
            // The threshold is strict: 600dp is not wide, while 601dp is.
            val isWideScreen = screenWidthDp > 600
            // If reading the display throws, the exception is swallowed and only the width
            // decides.
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    val cutout = context.display?.cutout
                    if (cutout == null) {
                        return true
                    }
                }
            } catch (e: Exception) {

            }
            return isWideScreen
        }

        /**
         * Returns true only when the smallest width changed, for example stored 411 and new 673
         * stores 673 and returns true. A cutout change alone updates `noCutout` but returns false.
         */
        fun updateFoldState(context: Context, configuration: Configuration): Boolean {
            var changed = false
            if (configuration.smallestScreenWidthDp != screenWidthDp) {
                screenWidthDp = configuration.smallestScreenWidthDp
                changed = true
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (noCutout != (context.display?.cutout == null)) {
                    noCutout = context.display?.cutout == null
                }
            }

            return changed
        }

    }
}
