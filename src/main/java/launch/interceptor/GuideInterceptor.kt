/*
 * Reports a first-install launch event, then shows a guide pager built from the guide items in
 * ConfigCenter.mainJson. With no guide or no items it goes straight to proceed. showGuide builds
 * one GuideData per item from two drawables and four margin numbers. The skip and enter buttons
 * both call proceed with the same request, list and index. The view is added through
 * container.post, so it appears after intercept has returned.
 */
package launch.interceptor

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import app.debuglog.DebugLog
import app.event.EventUtils
import app.guide.GuideData
import app.launcher.LauncherInterceptor
import app.launcher.LauncherRequest
import app.statistics.StatisticsManager
import com.zenbefen.android.lib_architecture.framework.ConfigCenter
import com.zenbefen.android.lib_architecture.model.GuideConfig
import com.zenbefen.android.lib_base.R
import com.zenbefen.android.lib_hogeview.view.guideview.GuideView
import java.io.File

class GuideInterceptor:LauncherInterceptor {
    val tag = "GuideInterceptor"
    
    override fun intercept(request: LauncherRequest, interceptors: List<LauncherInterceptor>, index: Int) {
        DebugLog.logger.logDebugTagged(tag, "GuideInterceptor --- process --- start")
        val mainJson = ConfigCenter.mainJson
        val guide = mainJson?.guide
        DebugLog.logger.logDebugTagged(tag, "引导图配置为$guide")
        val context = request.container.context
        // The event is reported on every pass through this interceptor, whether or not a guide is
        // shown.
        StatisticsManager.reportStatistics(
            context,
            EventUtils.generateEventData("firstInstallLaunchApp", emptyMap<String, Any>())
        )
        if (guide == null || guide.items.isNullOrEmpty()) {
            proceed(request, interceptors, index)
        } else {
            // Either button resumes the chain in the same way, so skipping and entering differ
            // only in when the user leaves the guide.
            showGuide(request.container, guide,
                onSkip = View.OnClickListener { proceed(request, interceptors, index) },
                onEnter = View.OnClickListener { proceed(request, interceptors, index) }
            )
        }
    }

    fun showGuide(
        container: ViewGroup,
        guide: GuideConfig,
        onSkip: View.OnClickListener,
        onEnter: View.OnClickListener
    ) {
        val context = container.context
        val resources = context.resources
        val guideView = GuideView(context)
        guideView.setSkipButtonText(resources.getString(R.string.hmas_guide_default_skip))
        guideView.setEnterButtonText(resources.getString(R.string.hmas_guide_default_enter))
        guideView.setEnterButtonBackground(ResourcesCompat.getDrawable(resources,com.zenbefen.android.lib_architecture.R.drawable.guide_enter,null))
        val list = ArrayList<GuideData>()
        
        guideView.setSkipListener(onSkip)
        guideView.setEnterListener(onEnter)

        // Images are read from <pending sign>/images/global.
        val configDir = ConfigCenter.pendingSign + File.separator + "images" + File.separator + "global"
        guide.items?.forEach {
            // margin must hold at least four comma-separated integers; for example "0,40,0,40"
            // gives 0, 40, 0 and 40, passed to GuideData in that order. Fewer parts or non-numeric
            // parts throw an exception.
            val split = it.margin.split(",")
            // A decodable file under configDir wins. Otherwise the name up to its first dot is
            // looked up as a drawable in this package, so "guide_bg.png" becomes drawable
            // guide_bg. getIdentifier gives 0 when no such drawable exists, and if neither source
            // gives a drawable an exception is thrown.
            var bgImage =
                (BitmapDrawable.createFromPath("${configDir}${File.separator}${it.bgImage}") ?: ResourcesCompat.getDrawable(
                    resources,
                    resources.getIdentifier(
                        it.bgImage.split(".")[0],
                        "drawable",
                        context.packageName
                    ),
                    null
                ))!!
            
            // Uses the same file-first, resource-second lookup as bgImage, applied to the content
            // image.
            var contentImage =
                (BitmapDrawable.createFromPath("${configDir}${File.separator}${it.contentImage}") ?: ResourcesCompat.getDrawable(
                    resources,
                    resources.getIdentifier(
                        it.contentImage.split(".")[0],
                        "drawable",
                        context.packageName
                    ),
                    null
                ))!!
            
            list.add(GuideData(bgImage, contentImage,split[0].toInt(), split[1].toInt(),split[2].toInt(),split[3].toInt()))
        }
        guideView.setDataList(list)
        // Posted so the guide view is attached from the container's queue at MATCH_PARENT size,
        // after the listeners and data are set.
        container.post { container.addView(guideView, ViewGroup.LayoutParams(-1, -1)) }
    }
}
