/*
 * A Flutter page for one home tab, hosted in a FlutterBoost fragment that runs on a cached engine.
 * create turns a route url into a page name and parameters. The fragment's view lifecycle drives a
 * FlutterPageController: it is made and shown once the view exists and destroyed when the view
 * goes.
 */
package home.fragment

import android.os.Bundle
import android.view.View
import app.ads.AdSnackBarListener
import app.flutter2.FlutterRouteFragment
import com.idlefish.flutterboost.containers.FlutterBoostFragment
import home.FlutterPageController
import io.flutter.embedding.android.RenderMode
import io.flutter.embedding.android.TransparencyMode
import app.route.RouteUtils

/**
 * A home tab's Flutter page.
 */
class PageFragment : FlutterRouteFragment() {
    private var tabIndex = 0
    private var adListener: AdSnackBarListener? = null
    private var pageController: FlutterPageController? = null

    fun setTabIndex(index: Int) {
        tabIndex = index
    }

    fun setAdListener(listener: AdSnackBarListener?) {
        adListener = listener
    }

    // A spinner covers the page until Flutter draws its first frame.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new controller is made for each new view, so a controller never outlives the view it
        // was made for.
        pageController = FlutterPageController(this).also { it.onPageShown() }
    }

    override fun onDestroyView() {
        // The controller is destroyed before the base class tears down the view.
        pageController?.onDestroy()
        super.onDestroyView()
    }

    companion object {
        /**
         * RouteUtils splits the url: the page name picks the Flutter page, and the sign and parsed
         * query parameters travel as hmas_page_sign and hmas_page_custom_parameter. The page
         * renders on a transparent surface and attaches its engine to the hosting activity.
         */
        fun create(url: String): PageFragment =
            FlutterBoostFragment.CachedEngineFragmentBuilder(PageFragment::class.java)
                .url(RouteUtils.getPageName(url))
                .urlParams(
                    mapOf(
                        "hmas_page_sign" to RouteUtils.getSign(url),
                        "hmas_page_custom_parameter" to RouteUtils.parseQueryParams(url)
                    )
                )
                .transparencyMode(TransparencyMode.transparent)
                .renderMode(RenderMode.surface)
                .shouldAttachEngineToActivity(true)
                .build()
    }
}
