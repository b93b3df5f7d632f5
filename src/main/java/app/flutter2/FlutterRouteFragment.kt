/*
 * Hosts a FlutterBoost page as a fragment and hides or shows its view in response to
 * "EventPlayerShowNative" events. createFragment builds the instance from one route string, and
 * onCreate subscribes to the event. A true payload hides the view at once and sets pendingShow. A
 * false payload shows the view again after 25 ms, unless the fragment is hidden. If pendingShow is
 * set when the fragment is later unhidden, onHiddenChanged shows the view. applyVisibility hands
 * the view and routeActive to FullscreenHelper.
 */
package app.flutter2

import app.route.RouteUtils
import android.os.Bundle
import app.debuglog.DebugLog
import io.flutter.embedding.android.RenderMode
import io.flutter.embedding.android.TransparencyMode
import app.callback.CallbackRegistry
import com.idlefish.flutterboost.containers.FlutterBoostFragment
import fullscreen.FullscreenHelper

open class FlutterRouteFragment : FlutterBoostFragment() {
    private val tag = "FlutterRouteFragment"

    // 可见性控制核心变量
    private val visibilityHelper = FullscreenHelper()
    var routeActive = false
    /**
     * Stays true after a true event until the fragment is next unhidden, even if a later false
     * event has already shown the view again.
     */
    private var pendingShow: Boolean = false

    companion object {
        fun createBuilder(): FlutterBoostFragment.CachedEngineFragmentBuilder {
            return FlutterBoostFragment.CachedEngineFragmentBuilder(FlutterRouteFragment::class.java)
        }

        /**
         * The URL and both page parameters all come from the same route string, and the page is
         * transparent, surface-rendered and attached to the activity.
         */
        fun createFragment(route: String): FlutterRouteFragment {
            val params = mutableMapOf<String, Any>().apply {
                put("hmas_page_sign", RouteUtils.getPageSign(route))
                put("hmas_page_custom_parameter", RouteUtils.getPageCustomParameter(route))
            }
            return createBuilder()
                .url(RouteUtils.getUrl(route))
                .urlParams(params)
                .transparencyMode(TransparencyMode.transparent)
                .renderMode(RenderMode.surface)
                .shouldAttachEngineToActivity(true)
                .build()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment is the lifecycle owner: events still arrive while it is hidden and stop
        // when it is destroyed. Null payloads are ignored.
        CallbackRegistry.getCallback("EventPlayerShowNative", Boolean::class.java, null)
            .observe(this) { show ->
                show?.let {
                    if (it) {
                        pendingShow = true
                    }
                    handleVisibility(it)
                }
            }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        DebugLog.logW(tag, "Leo-------hidden------->$hidden")
        if (!hidden && pendingShow) {
            pendingShow = false  // 重置标志位
            applyVisibility(true)  // 应用显示
        }
    }

    // 可见性应用核心方法
    open fun applyVisibility(visible: Boolean) {
        // view is null before onCreateView and after onDestroyView, and it is passed on as is.
        visibilityHelper.updateVisibility(view, routeActive, visible, this)
    }

    private fun handleVisibility(visible: Boolean) {
        if (visible) {
            applyVisibility(false) // 立即隐藏
        } else if (!isHidden) {
            // While the fragment is hidden nothing is posted, and if the view is null the post is
            // skipped as well.
            view?.postDelayed({ applyVisibility(true) }, 25L) // 延迟显示
        }
    }

}
