// Stand-in for ARouter's Postcard: one navigation's path, extras, flags and animations.
package com.alibaba.android.arouter.facade

import android.content.Context
import android.os.Bundle
import com.alibaba.android.arouter.launcher.ARouter

/**
 * Unlike ARouter's Postcard, this stub has no group, URI, tag, timeout or green channel.
 */
class Postcard(val path: String) {
    val extras = Bundle()
    var flags = 0
        private set
    var enterAnim = -1
        private set
    var exitAnim = -1
        private set
    var destination: Class<*>? = null

    fun withString(key: String?, value: String?) = apply { extras.putString(key, value) }

    fun withBoolean(key: String?, value: Boolean) = apply { extras.putBoolean(key, value) }

    fun addFlags(flag: Int) = apply { flags = flags or flag }

    fun withTransition(enterAnim: Int, exitAnim: Int) = apply {
        this.enterAnim = enterAnim
        this.exitAnim = exitAnim
    }

    fun navigation(): Any? = navigation(null)

    fun navigation(context: Context?): Any? = ARouter.getInstance().navigation(context, this)
}
