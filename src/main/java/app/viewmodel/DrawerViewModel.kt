/*
 * Turns the drawer section of the parsed main config into a pager adapter for the drawer UI.
 * loadDrawer waits on ConfigCenter.mainConfigParsed with the activity as lifecycle owner. Once
 * that is true, each side marked visible adds a page through buildPageInfo, left as primary and
 * right as secondary, and posts its animation value. The adapter is posted afterwards, even when
 * neither side was added.
 */
package app.viewmodel

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import app.base.BaseViewModel
import app.common.LanguageUtils
import app.common2.SafeExecutor
import app.debuglog.DebugLog
import app.navigation.HomeDrawerPagerAdapter
import com.zenbefen.android.lib_architecture.framework.ConfigCenter
import com.zenbefen.android.lib_architecture.model.DrawerConfig
import com.zenbefen.android.lib_architecture.model.PageInfo
import app.drawer.DrawerPagerAdapter
import org.json.JSONObject

class DrawerViewModel : BaseViewModel() {
    private val tag = "HomeViewModel"
    /**
     * 抽屉配置
     */
    private var drawerConfig: DrawerConfig? = null

    /**
     * 抽屉底层 item
     */
    var drawerLiveData: MutableLiveData<DrawerPagerAdapter> = MutableLiveData()

    /**
     * 抽屉底层 item 展开缓存动画
     */
    val leftAnimationLiveData: MutableLiveData<Int> = MutableLiveData(0)

    /**
     * 抽屉底层 item 展开缓存动画
     */
    val rightAnimationLiveData: MutableLiveData<Int> = MutableLiveData(0)

    init {
        // A language change swaps in a fresh drawerLiveData, so observers must read the property
        // again to see adapters posted after that.
        LanguageUtils.languageChanged.observeForever { changed -> if (changed == true) SafeExecutor.execute { drawerLiveData = MutableLiveData() } }
    }

    fun loadDrawer(context: FragmentActivity) {
        ConfigCenter.mainConfigParsed.observe(context) { parsed ->
            DebugLog.logDebugTagged(tag, "获取抽屉配置: $parsed")
            // Null or false leaves everything untouched; only a true value builds the adapter.
            if (java.lang.Boolean.TRUE == parsed) {
                // mainJson must be set whenever the parsed flag is true, or this throws.
                drawerConfig = ConfigCenter.mainJson!!.drawer
                val adapter = HomeDrawerPagerAdapter(context)
                drawerConfig?.apply {
                    // A side missing from the config, or without visible, is not shown.
                    DebugLog.logDebugTagged(tag, "添加左边抽屉" + (left?.visible?.toInt() == 1))
                    left?.let { leftItem ->
                        if (leftItem.visible?.toInt() == 1) {
                            // 设置主抽屉
                            adapter.setPrimaryPageInfo(buildPageInfo(left?.outlink))
                            // A visible side must carry an animation value, or this throws.
                            leftAnimationLiveData.postValue(leftItem.animation!!.toInt())
                        }
                    }
                    DebugLog.logDebugTagged(tag, "添加右边抽屉" + (right?.visible?.toInt() == 1))
                    right?.let { rightItem ->
                        if (rightItem.visible?.toInt() == 1) {
                            // 设置次抽屉
                            adapter.setSecondaryPageInfo(buildPageInfo(right?.outlink))
                            rightAnimationLiveData.postValue(rightItem.animation!!.toInt())
                        }
                    }
                }
                drawerLiveData.postValue(adapter)
            }
        }

    }

    /**
     * Returns null for a null outlink or one with no entry in ConfigCenter.configs. Otherwise
     * pageName comes from that entry's JSON, which throws if the JSON is malformed or lacks that
     * key.
     */
    private fun buildPageInfo(sign: String?): PageInfo? {
        if (sign != null) {
            val json = ConfigCenter.configs[sign]
            if (json != null) {
                return PageInfo(JSONObject(json).getString("pageName"), sign)
            }
        }
        return null

    }

}
