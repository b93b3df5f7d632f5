/*
 * Switches between HomeActivity and MultiLangHomeActivity when the shared language-changed
 * LiveData turns true. Only the HomeActivity constructor creates an observer; onPageShown
 * registers it with observeForever and onDestroy must remove it, since it is bound to no lifecycle
 * and holds the activity. On true, the flag is reset, the other home class is started in a new
 * task without animation, the current activity finishes, and then every activity in AppContext's
 * private activityQueue is finished by reflection.
 */
package home

import android.app.Activity
import android.content.Intent

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.zenbefen.android.lib_architecture.R
import com.zenbefen.android.lib_base.base.BaseApplication
import com.zenbefen.android.mod_home.activity.HomeActivity
import com.zenbefen.android.mod_home.activity.MultiLangHomeActivity

import app.common.LanguageUtils
import app.common2.SafeExecutor
import app.context.AppContext
import ui.ActivityTracker

import java.util.LinkedList

/**
 * 重定向器
 */
class HomeRedirector() : PageLifecycle {
    private val redirectFlag: MutableLiveData<Boolean> = LanguageUtils.languageChanged
    private var observer: Observer<Boolean?>? = null

    constructor(homeActivity: HomeActivity) : this() {
        observer = Observer<Boolean?> { t: Boolean? -> this.redirectIfNeeded(homeActivity, this, t!!) }
    }

    override fun onPageShown() {
        if (observer != null) {
            // observeForever delivers an already-set value at once, so a pending true redirects
            // immediately.
            redirectFlag.observeForever(observer!!)
        }
    }

    override fun onDestroy() {
        if (observer != null) {
            redirectFlag.removeObserver(observer!!)
        }
    }

    private fun redirectIfNeeded(
        homeActivity: HomeActivity,
        redirector: HomeRedirector,
        isChanged: Boolean
    ) {
        if (isChanged) {
            BaseApplication.getInstance().getActivityCount()
            ActivityTracker.getCurrentActivity()
            // Resets the shared flag so the redirect doesn't repeat; postValue applies it later on
            // the main thread.
            redirector.redirectFlag.postValue(false)
            // A MultiLangHomeActivity goes to HomeActivity; any other HomeActivity goes to
            // MultiLangHomeActivity.
            val intent = Intent(
                homeActivity,
                if (homeActivity is MultiLangHomeActivity) HomeActivity::class.java else MultiLangHomeActivity::class.java
            )
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) // 添加 NEW_TASK 标志
            homeActivity.startActivity(intent)

            homeActivity.overridePendingTransition(R.anim.no_anim, R.anim.no_anim) // 禁用动画

            homeActivity.finish()
            redirector.finishAllActivities()
        }
    }

    /**
     * 通过反射结束队列中的所有 activity
     */
    private fun finishAllActivities() {
        SafeExecutor.execute {
            val appContext = AppContext.getInstance()
            // getDeclaredField throws if the runtime class has no field named activityQueue.
            val activityQueueField =
                appContext.javaClass.getDeclaredField("activityQueue")
            activityQueueField.setAccessible(true)
            val objectQueue =
                activityQueueField.get(appContext)
            if (objectQueue is LinkedList<*>) {
                val activityList = objectQueue as LinkedList<Activity>
                var oneActivityObj: Activity?
                val iterator: MutableIterator<*> = activityList.iterator()
                while (iterator.hasNext()) {
                    oneActivityObj = iterator.next() as Activity?
                    oneActivityObj!!.finish()
                }
            }
        }
    }
}
