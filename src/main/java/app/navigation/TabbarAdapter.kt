/*
 * Adapts a Tabbar configuration to the tab indicator. Sizes from dataSource.base are converted
 * from dp to pixels. Tab views and icons come from the theme directory when
 * ConfigCenter.themeConfig is set, or from native image paths otherwise. Each image name is first
 * tried with a language suffix from resolveResourceName before falling back to the plain name.
 * Badges are read from each item's config map by getBadge, which getBadgeOffset, getDotBadgeWidth
 * and createBadgeView all call.
 */
package app.navigation

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import app.binding.RoundDrawableFactory
import app.common.CommonMethods
import app.common.ValueConverter
import app.tabs.TabIndicatorAdapter
import com.zenbefen.android.lib_architecture.framework.ConfigCenter
import com.zenbefen.android.lib_architecture.model.Badge
import com.zenbefen.android.lib_architecture.model.Tabbar
import com.zenbefen.android.lib_hogeview.view.HogeImageView
import com.zenbefen.android.lib_hogeview.view.HogeTextView
import app.common2.ColorUtils
import app.common2.DpUtils
import app.common2.GsonUtil
import app.common2.ImageUtil
import app.common2.ViewUtils
import java.io.File
import java.util.Locale
import org.libpag.PAGFile
import org.libpag.PAGView

/**
 * 底部导航栏适配器
 */
open class TabbarAdapter(dataSource: Tabbar) : TabIndicatorAdapter<Tabbar>(dataSource) {
    /**
     * 设置徽标背景
     */
    private fun applyBadgeBackground(
        button: HogeTextView,
        badge: Badge
    ) {
        // 设置圆角矩形背景
        val cornerRadius = button.height / 2f // 使用高度的一半作为圆角半径
        val backgroundColor = ColorUtils.parseColorOrDefault(badge.backgroundColor)
        val background = RoundDrawableFactory.createRoundRect(cornerRadius, backgroundColor)

        button.background = background
    }

    /**
     * The base sizes are dp values; each getter below converts them to pixels the same way.
     */
    override fun getBarHeight(): Int {
        return DpUtils.toPx(dataSource.base.height)
    }

    override fun getIconHeight(): Int {
        return DpUtils.toPx(dataSource.base.imageHeight)
    }

    override fun getIconWidth(): Int {
        return DpUtils.toPx(dataSource.base.imageWidth)
    }

    override fun getBumpHeight(): Int {
        return DpUtils.toPx(dataSource.base.bumpHeight)
    }

    override fun getStyle(): String {
        return dataSource.base.style
    }

    /**
     * The badge's left edge is placed at offsetX minus its width, so its right edge sits at the
     * offset; e.g. offsetX 10 with an 8 px dot gives x = 2. Text badges use the width of
     * numberBadgeMaxText plus horizontal padding, so the shift is fixed by the widest expected
     * text rather than the current text. Without a badge the offset is (0, 0).
     */
    override fun getBadgeOffset(
        position: Int,
        badgeView: HogeTextView
    ): Pair<Float, Float> {
        val badge = getBadge(position)
        var x = 0f
        var y = 0f

        if (badge != null) {
            x = badge.offsetX
            y = badge.offsetY
            val width = if (badge.isDotBadgeStyle) {
                ViewUtils.sizeToPx(badge.dotBadgeWidth)
            } else {
                // 计算数字标记的实际宽度
                val textWidth = badgeView.paint.measureText(badge.numberBadgeMaxText)
                textWidth + ViewUtils.paddingToPx(badge.padding.left)+ ViewUtils.paddingToPx(badge.padding.right) // 左右padding
            }

            // 需要减去徽标视图的宽度，使其位于标签右上角
            x -= width
        }

        return Pair(x, y)
    }

    override fun getItemCount(): Int {
        return dataSource.items.size
    }

    /**
     * Zero both when there is no badge and when the badge is a text badge.
     */
    override fun getDotBadgeWidth(position: Int): Float {
        val badge = getBadge(position)
        var width = 0f
        if (badge != null && badge.isDotBadgeStyle) {
            width = ViewUtils.sizeToPx(badge.dotBadgeWidth)
        }
        return width
    }

    /**
     * Returns null when the item has no badge or the badge is disabled. Dot badges get empty text
     * and a square size, and skip bold and padding. Text badges get padding instead of a fixed
     * size.
     */
    override fun createBadgeView(
        position: Int,
        context: Context
    ): HogeTextView? {
        var textView: HogeTextView? = null
        val badge = getBadge(position)
        if (badge != null && badge.enable) {
            textView = HogeTextView(context)
            val isDot = badge.isDotBadgeStyle
            if (isDot) {
                textView.setText("")
                val width = badge.dotBadgeWidth
                // The Float from sizeToPx goes through getInt, which truncates a Number, e.g. 8.7
                // becomes 8.
                textView.setWidth(ValueConverter.getInt(ViewUtils.sizeToPx(width)))
                textView.setHeight(ValueConverter.getInt(ViewUtils.sizeToPx(width)))
            }  else if (badge.textBold) {
                textView.setTypeface(Typeface.DEFAULT_BOLD)
            }


            ViewUtils.applyTextStyle(textView)
            textView.setMaxLines(1)
            textView.setTextSize(badge.textSize)
            textView.setGravity(Gravity.CENTER)
            textView.setTextColor(ColorUtils.parseColorOrDefault(badge.textColor))

            if (!isDot) {
                val leftPadding = ValueConverter.getInt(ViewUtils.paddingToPx(badge.padding.left))
                val topPadding = ValueConverter.getInt(ViewUtils.paddingToPx(badge.padding.top))
                val rightPadding = ValueConverter.getInt(ViewUtils.paddingToPx(badge.padding.right))
                val bottomPadding = ValueConverter.getInt(ViewUtils.paddingToPx(badge.padding.bottom))

                textView.setPadding(leftPadding, topPadding, rightPadding, bottomPadding)
            }

            // Deferred until after layout, because the corner radius is half the view's height,
            // which is still 0 before the view is laid out.
            textView.post {
                applyBadgeBackground(textView, badge)
            }

        }
        return textView
    }

    /**
     * Returns the index of the first item whose sign equals base.startSign. An empty startSign or
     * no match yields -1, which max clamps to 0, so the first tab is the fallback.
     */
    override fun getStartPosition(): Int {
        return Math.max(
            if (TextUtils.isEmpty(dataSource.base.startSign)) -1 else {
                var startIndex = -1
                for (i in dataSource.items.indices) {
                    if (dataSource.items[i].sign == dataSource.base.startSign) {
                        startIndex = i
                        break
                    }
                }
                startIndex
            }, 0
        )
    }

    override fun createTabView(
        position: Int,
        context: Context
    ): View {
        // 创建并返回标签视图
        val configModel = ConfigCenter.themeConfig
        // With a theme, the image comes from the theme tab at the same position under the theme's
        // image folder, so the theme tab list must be at least as long as items. Without a theme,
        // the item's selectImage is used.
        return if (configModel != null) {
            loadImageView(
                context,
                configModel.mainTab.tab[position].selected,
                ConfigCenter.themeConfigDir + File.separator + "image"
            )
        } else {
            loadImageView(context, dataSource.items[position].selectImage)
        }
    }

    override fun getTabIcon(
        position: Int,
        context: Context
    ): Drawable {
        val tabbarItem = dataSource.items[position]
        val stateListDrawable = StateListDrawable()
        var normalDrawable: Drawable?
        var selectedDrawable: Drawable?

        if (ConfigCenter.themeConfig != null) {
            val path = ConfigCenter.themeConfigDir
            val themeTab = ConfigCenter.themeConfig!!.mainTab.tab[position]
            val normalFileName = path + File.separator + "image" + File.separator + themeTab.normal
            val selectedFileName = path + File.separator + "image" + File.separator + themeTab.selected

            // The plain images load first. A language-specific variant in the same folder replaces
            // each one only when it decodes. Either drawable may stay null.
            normalDrawable =  BitmapDrawable.createFromPath(normalFileName)
            selectedDrawable =  BitmapDrawable.createFromPath(selectedFileName)

            BitmapDrawable.createFromPath(path + File.separator + "image" + File.separator + resolveResourceName(themeTab.normal))?.let { drawable ->
                normalDrawable = drawable
            }

            BitmapDrawable.createFromPath(path + File.separator + "image" + File.separator + resolveResourceName(themeTab.selected))?.let { drawable ->
                selectedDrawable = drawable
            }

        } else {
            // Without a theme the same pattern applies to native images: plain names load first,
            // then loadDrawable's language variant replaces each one when it decodes.
            normalDrawable =  BitmapDrawable.createFromPath(CommonMethods.getNativeImagePath(tabbarItem.image))
            selectedDrawable =  BitmapDrawable.createFromPath(CommonMethods.getNativeImagePath(tabbarItem.selectImage))

            loadDrawable(tabbarItem.image)?.let { drawable ->
                normalDrawable = drawable
            }

            loadDrawable(tabbarItem.selectImage)?.let { drawable ->
                selectedDrawable = drawable
            }
        }


        // 设置默认状态的Drawable
        stateListDrawable.addState(
            intArrayOf(-android.R.attr.state_selected), normalDrawable)

        // 设置选中状态的Drawable
        stateListDrawable.addState(
            intArrayOf(android.R.attr.state_selected), selectedDrawable)

        return stateListDrawable
    }





    /**
     * Inserts the lowercased saved language before the last dot, e.g. home.png with CN gives
     * home_cn.png, and a.b.png gives a.b_cn.png. Names without a dot, an empty language, or any
     * exception return the name unchanged.
     */
    fun resolveResourceName(originalName: String): String {
        try {
            // 仅当文件名包含后缀时才处理（如 *.png）
            if (!originalName.contains(".")) return originalName

            // 分离文件名和后缀
            val baseName = originalName.substringBeforeLast(".") // "home_tab_normal"
            val suffix = originalName.substringAfterLast(".") // "png"

            // 获取当前语言并转为小写（如 "CN" -> "cn"）
            val lang = CommonMethods.getSavedLanguage().orEmpty().lowercase(Locale.ROOT)

            // 仅当 lang 非空时才拼接
            return if (lang.isNotEmpty()) {
                "${baseName}_${lang}.${suffix}"
            } else {
                originalName // 若 lang 为空，返回原名
            }
        } catch (e: Exception) {
            return originalName // 异常时返回原名
        }
    }
    /**
     * 加载图片视图（支持文件路径和本地资源文件名）
     * @param context 上下文
     * @param item 图片文件名
     * @param configPath 图片所在目录，为空时按本地资源处理
     * @return 配置好的视图
     */
    fun loadImageView(context: Context, item: String, configPath: String = ""): View {
        // originalPath is the unlocalized fallback, used whenever the localized candidate is
        // missing or any step throws.
        val originalPath = if (TextUtils.isEmpty(configPath)) {
            item
        } else {
            configPath + File.separator + item
        }
        var fileName = originalPath

        try {
            // Only the bare item name is localized; configPath is then prefixed again.
            fileName = resolveResourceName(item)
            
            fileName = if (TextUtils.isEmpty(configPath)) {
                    fileName
                } else {
                    configPath + File.separator + fileName
                }

            // A name containing a slash is treated as a file path and checked for existence. A
            // bare name is resolved through getNativeImagePath and counts as present only if it
            // decodes as a bitmap.
            if (fileName.contains("/")) {
                val file = File(fileName)
                if (!file.exists()) {
                    fileName = originalPath
                }
            } else {

                // 判断语言区化资源是否存在
                var nativePath = CommonMethods.getNativeImagePath(fileName)
                if (BitmapDrawable.createFromPath(nativePath) == null) {
                    fileName = originalPath
                }
            }

        } catch (e: Exception) {
            fileName = originalPath
        }



        // The .pag suffix selects an animated PAGView whose composition is loaded from the file;
        // anything else goes to a HogeImageView through ImageUtil. Bare names are turned into
        // native paths in both branches.
        var view: View = if (fileName.endsWith(".pag")) {
                PAGView(context).apply {
                    val pagFile = PAGFile.Load(
                        if (!fileName.contains("/")) {
                            CommonMethods.getNativeImagePath(fileName)
                        } else {
                            fileName
                        }
                    )
                    composition = pagFile
                }
            } else {
                HogeImageView(context).apply {
                    if (fileName.contains("/")) {
                        ImageUtil.loadPathOrUrl(context, fileName, this)
                    } else {
                        ImageUtil.loadPathOrUrl(context, CommonMethods.getNativeImagePath(fileName), this)
                    }

                }
            }

        return view
    }

    /**
     * Tries only the language-suffixed name, and returns null when that file is missing or does
     * not decode; callers then keep their plain drawable.
     */
    fun loadDrawable(imageName: String): Drawable? {
        val name = resolveResourceName(imageName)
        return BitmapDrawable.createFromPath(CommonMethods.getNativeImagePath(name))
    }

    /**
     * Yields null unless config is a map whose badge entry is itself a map. That map is converted
     * to JSON and parsed through Badge(true) on every call, so each badge method parses it again.
     */
    fun getBadge(position: Int): Badge? {
        val badgeDict = dataSource.items[position].config?.let { config ->
            if (config !is Map<*, *> || !config.containsKey("badge")) {
                return@let null
            }
            return@let config["badge"]?.let { badgeObj ->
                if (badgeObj !is Map<*, *>) {
                    return@let null
                }
                return@let badgeObj
            }
        }


        // 如果没有徽标配置，返回 null
        if (badgeDict == null) {
            return null
        }
        return Badge(true).parse(GsonUtil.toJson(badgeDict))
    }
}
