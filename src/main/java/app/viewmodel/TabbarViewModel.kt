/*
 * Publishes the current tab bar's look through LiveData once the main config is parsed. observe
 * reads the tab bar, posts its bump flag and style, then calls applyBackground and finally posts a
 * TabbarAdapter. applyBackground posts the height and picks one background drawable from the theme
 * directory, a named drawable resource or a color, in that order.
 */
package app.viewmodel

import android.app.Application
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.text.TextUtils
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import app.base.BaseViewModel
import app.common.AppStyleManager
import app.common2.DpUtils
import app.navigation.TabbarAdapter
import app.tabs.TabIndicatorAdapter
import com.zenbefen.android.lib_architecture.framework.ConfigCenter
import com.zenbefen.android.lib_architecture.model.Tabbar
import com.zenbefen.android.lib_architecture.model.ThemeConfigModel
import com.zenbefen.android.lib_base.base.BaseApplication
import java.io.File

class TabbarViewModel : BaseViewModel() {
    val tabbarLiveData = MutableLiveData<TabIndicatorAdapter<Tabbar>>()

    val heightLiveData = MutableLiveData<Int>()

    val backgroundLiveData = MutableLiveData<Drawable>()

    val bumpLiveData = MutableLiveData<Boolean>()

    val styleLiveData = MutableLiveData<String>()

    fun observe(owner: LifecycleOwner) {
        ConfigCenter.mainConfigParsed.observe(owner) { parsed ->
            if (java.lang.Boolean.TRUE == parsed) {
                // Throws if no current tab bar exists once the config is parsed.
                val tabbar: Tabbar = AppStyleManager.getCurrentTabbar()!!
                // 是否凸起
                bumpLiveData.postValue(tabbar.base.selectBump == 1)
                // 主题
                if (ConfigCenter.themeConfig != null || TextUtils.isEmpty(tabbar.base.style)) {
                    tabbar.base.style = "normal"
                }
                styleLiveData.postValue(tabbar.base.style)
                applyBackground(tabbar, tabbar.base.style)
                tabbarLiveData.postValue(TabbarAdapter(tabbar))
            }
        }
    }

    fun applyBackground(tabbar: Tabbar, style: String?) {
        heightLiveData.postValue(DpUtils.dpToPx(tabbar.base.height))
        val app: Application = BaseApplication.getInstance()
        val resources: Resources = app.resources
        val themeConfig: ThemeConfigModel? = ConfigCenter.themeConfig
        // 设置背景
        val base = tabbar.base
        val background = base.background
        var image = ""
        var color = "#FFFFFFFF"
        if (background != null) {
            image = background.image ?: ""
            color = background.color ?: "#FFFFFFFF"
        }
        // An empty or unknown image name gives 0, which falls through to the color.
        val id = resources.getIdentifier(image, "drawable", app.packageName)
        val tabBg: Drawable? =
            when {
                // For example, a theme dir of /t and a tabBg of bg.png reads /t/image/bg.png on a
                // slash-separator system. A file that cannot be decoded gives null, which is still
                // posted.
                themeConfig != null && !TextUtils.isEmpty(ConfigCenter.themeConfigDir) -> {
                    val dir = ConfigCenter.themeConfigDir
                    BitmapDrawable.createFromPath(
                        dir + File.separator + "image" + File.separator
                                + themeConfig.mainTab.tabBg
                    )
                }
                id != 0 -> {
                    ResourcesCompat.getDrawable(resources, id, null)
                }
                else -> {
                    // A missing background or color means opaque white; an unparsable color string
                    // throws.
                    ColorDrawable(Color.parseColor(color))
                }
            }
        // 保存 tabbar 背景
        if ("middleBump" != style) {
            backgroundLiveData.postValue(tabBg)
        }
    }
}
