package home.fragment

import app.ads.AdSnackBarListener
import app.flutter2.FlutterRouteFragment
import com.idlefish.flutterboost.containers.FlutterBoostFragment
import io.flutter.embedding.android.RenderMode
import io.flutter.embedding.android.TransparencyMode
import route.RouteUtils

/**
 * A home tab's Flutter page.
 */
class PageFragment : FlutterRouteFragment() {
    var isTabMode = false
    private var tabIndex = 0
    private var adListener: AdSnackBarListener? = null

    fun setTabIndex(index: Int) {
        tabIndex = index
    }

    fun setAdListener(listener: AdSnackBarListener?) {
        adListener = listener
    }

    companion object {
        fun create(url: String): PageFragment =
            FlutterBoostFragment.CachedEngineFragmentBuilder(PageFragment::class.java)
                .url(RouteUtils.getUrl(url))
                .urlParams(
                    mapOf(
                        "hmas_page_sign" to RouteUtils.getPageSign(url),
                        "hmas_page_custom_parameter" to RouteUtils.getPageCustomParameter(url)
                    )
                )
                .transparencyMode(TransparencyMode.transparent)
                .renderMode(RenderMode.surface)
                .shouldAttachEngineToActivity(true)
                .build()
    }
}
