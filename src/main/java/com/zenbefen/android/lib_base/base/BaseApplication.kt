/*
 * Application base that exposes itself through static accessors once onCreate has run, and keeps a
 * list of live activities. Activities join the list when created and leave it when destroyed. Both
 * creation and resume mark the activity as current in ActivityTracker.
 */
package com.zenbefen.android.lib_base.base

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import app.context.AppContext
import ui.ActivityTracker

/**
 * The app's Application base: the static accessors its callers use, and the activity stack that
 * feeds [ActivityTracker].
 */
open class BaseApplication : Application() {
    val activities = mutableListOf<Activity>()

    override fun onCreate() {
        super.onCreate()
        // getInstance and getAppContext read this lateinit field, so they throw
        // UninitializedPropertyAccessException if called before onCreate.
        app = this
        registerActivityLifecycleCallbacks(AppContext.getInstance())
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                activities.add(activity)
                ActivityTracker.setCurrentActivity(activity)
            }

            override fun onActivityResumed(activity: Activity) = ActivityTracker.setCurrentActivity(activity)
            override fun onActivityDestroyed(activity: Activity) {
                activities.remove(activity)
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }

    fun getActivityCount() = activities.size

    /** Finishes every open activity, which ends the app's screens. */
    fun finishAllSecondActivity() {
        // The list is copied first, so removals made by onActivityDestroyed cannot change it while
        // it is being walked.
        activities.toList().forEach { it.finish() }
    }

    companion object {
        private lateinit var app: BaseApplication

        @JvmStatic
        fun getInstance(): BaseApplication = app

        @JvmStatic
        fun getAppContext(): Context = app.applicationContext
    }
}
