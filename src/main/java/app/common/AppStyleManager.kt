/*
 * Picks the active Tabbar style from ConfigCenter.mainJson and keeps it in a process-wide
 * companion field. changeAppStyle moves the cache to the base tabbar or one of its `others`
 * entries, posts the flag on the "changeAppStyle" callback, then navigates to the home route.
 * getCurrentTabbar fills the cache lazily, using the style saved in preferences.
 */
package app.common

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.zenbefen.android.lib_architecture.R
import com.zenbefen.android.lib_architecture.framework.ConfigCenter
import com.zenbefen.android.lib_architecture.model.Tabbar
import com.alibaba.android.arouter.launcher.ARouter as RouterProvider
import app.callback.CallbackRegistry
import app.prefs.PreferenceStore as PreferenceHelper

/**
 * App 风格管理
 *  1. changeAppStyle  主标签主题改变
 * */
class AppStyleManager {
    companion object {

        var cachedTabbar: Tabbar? = null

        /**
         * app风格切换
         * @param style Tabbar的sign
         * @param flag 随 changeAppStyle 事件发送的值
         * */
        fun changeAppStyle(context: Context, style: String, flag: Boolean) {
            if (TextUtils.isEmpty(style)) {
                return
            }
            // If mainJson or its tabbar is null, nothing happens: no event is posted and no
            // navigation occurs.
            ConfigCenter.mainJson?.tabbar?.let {
                if (style == it.sign) {
                    cachedTabbar = it
                }
                if (it.others.isNotEmpty()) {
                    // An `others` entry overrides a match on the base sign. If neither matches,
                    // the cache keeps its previous value, yet the event is still posted and
                    // navigation still happens.
                    it.others[style]?.let {
                        cachedTabbar = it
                    }
                }
                CallbackRegistry.get("changeAppStyle")
                    .post(flag)

                cachedTabbar?.sign

                // 跳转到对应的主页
                RouterProvider.getInstance().build("/home/default").addFlags(
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
                ).withTransition(R.anim.no_anim, R.anim.no_anim)
                    .navigation(context)
            }
        }

        /**
         * 获取当前风格包信息
         * @return 返回当前风格包
         * */
        fun getCurrentTabbar(): Tabbar? {
            // Computed only once; after that, changeAppStyle is the only writer.
            if (cachedTabbar == null) {
                val tabbar = ConfigCenter
                    .mainJson?.tabbar
                tabbar?.let {
                    cachedTabbar = if (it.others.isEmpty()) it
                    else {
                        val savedStyle = getSavedStyle()
                        // Falls back to the base tabbar when the saved style is empty or not a key
                        // in others.
                        if (!TextUtils.isEmpty(savedStyle)) it.others[savedStyle] ?: it else it
                    }
                }
            }
            return cachedTabbar
        }

        fun getSavedStyle() = PreferenceHelper.getString("flutter.hmas_savedCurrentAppStyle")
    }

}
