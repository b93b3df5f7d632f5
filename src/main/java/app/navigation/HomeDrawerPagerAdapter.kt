/*
 * Supplies the home page and up to two drawer pages for the drawer pager. The main page is always
 * HomeFragment. Each drawer exists only when its PageInfo has been set, and is then built as a
 * route-based FlutterRouteFragment.
 */
package app.navigation

import app.route.RouteUtils
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.debuglog.DebugLog
import app.flutter2.FlutterRouteFragment
import com.zenbefen.android.lib_architecture.model.PageInfo
import home.fragment.HomeFragment
import app.base.BaseFragment
import app.drawer.DrawerPagerAdapter

/**
 * 首页抽屉页面适配器
 */
class HomeDrawerPagerAdapter(fragmentActivity: FragmentActivity) : DrawerPagerAdapter(fragmentActivity) {
    private val TAG = "HomeDrawerPagerAdapter"

    // 主抽屉页面信息
    private var primaryPageInfo: PageInfo? = null

    // 副抽屉页面信息
    private var secondaryPageInfo: PageInfo? = null

    override fun createMainFragment(): BaseFragment<*, *> {
        return HomeFragment()
    }

    override fun createPrimaryDrawerFragment(): Fragment {
        return createFragment(primaryPageInfo)
    }

    override fun createSecondaryDrawerFragment(): Fragment {
        return createFragment(secondaryPageInfo)
    }

    /**
     * These checks read whatever the setters last stored; nothing here refreshes fragments that
     * were already created.
     */
    override fun hasPrimaryDrawer(): Boolean {
        return primaryPageInfo != null
    }

    override fun hasSecondaryDrawer(): Boolean {
        return secondaryPageInfo != null
    }

    /**
     * 根据页面信息创建 Fragment
     * @param pageInfo 页面信息对象
     * @return 创建的 Fragment 实例
     */
    fun createFragment(pageInfo: PageInfo?): Fragment {

        DebugLog.log(TAG, "创建抽屉页面:pageInfo: $pageInfo, pageName:${pageInfo?.pageName}")

        // A null PageInfo yields an empty plain Fragment. Otherwise the route is built from
        // pageName and sign, and the fragment is created with routeActive off.
        return pageInfo?.let {
            FlutterRouteFragment.createFragment(RouteUtils.buildRoute(it.pageName, it.sign)).apply {
                routeActive = false
            }
        } ?: Fragment()
    }

    fun setPrimaryPageInfo(primaryPageInfo: PageInfo?) {
        this.primaryPageInfo = primaryPageInfo
    }

    fun setSecondaryPageInfo(secondaryPageInfo: PageInfo?) {
        this.secondaryPageInfo = secondaryPageInfo
    }
}
