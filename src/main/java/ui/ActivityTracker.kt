/*
 * Remembers the last set activity weakly, so it can be collected; getCurrentActivity then returns
 * null.
 */
package ui

import android.app.Activity

import java.lang.ref.WeakReference

/**
 * 获取当前Activity的引用
 */
object ActivityTracker {
    private var activityRef: WeakReference<Activity>? = null

    fun setCurrentActivity(activity: Activity) {
        activityRef = WeakReference(activity)
    }

    fun getCurrentActivity(): Activity? {
        return activityRef?.get()
    }
}
