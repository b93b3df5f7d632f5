package com.zenbefen.android.lib_architecture.base

import com.zenbefen.android.lib_base.base.BaseApplication

/**
 * The app's Application: starts the app's services.
 */
class HMASApplication : BaseApplication() {
    override fun onCreate() {
        super.onCreate()
    }
}
