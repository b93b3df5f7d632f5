/*
 * A callback for an activity result, carrying the activity that received it.
 */
package listener

import android.app.Activity
import android.content.Intent

/**
 * 页面返回结果的监听
 */
interface ActivityResultListener {
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?)
}
