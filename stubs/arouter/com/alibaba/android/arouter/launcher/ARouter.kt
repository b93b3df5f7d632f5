// Stand-in for ARouter (com.alibaba:arouter-api): opens the manifest's activities by their @Route path.
package com.alibaba.android.arouter.launcher

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.util.Log
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.facade.Postcard

class ARouter private constructor() {

    fun build(path: String) = Postcard(path)

    internal fun navigation(context: Context?, postcard: Postcard): Any? {
        try {
            LogisticsCenter.completion(postcard)
        } catch (e: RuntimeException) {
            Log.w("ARouter", e.message ?: "")
            return null
        }
        val start = context ?: application
        val intent = Intent(start, postcard.destination).putExtras(postcard.extras).addFlags(postcard.flags)
        if (start !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        start.startActivity(intent)
        if (start is Activity && postcard.enterAnim != -1) {
            start.overridePendingTransition(postcard.enterAnim, postcard.exitAnim)
        }
        return null
    }

    companion object {
        internal lateinit var application: Application
        private val instance = ARouter()

        @JvmStatic
        fun init(application: Application) {
            this.application = application
        }

        /**
         * Returns the instance even before init, whereas ARouter throws until init has run.
         */
        @JvmStatic
        fun getInstance() = instance
    }
}
