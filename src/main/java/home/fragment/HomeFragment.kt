/*
 * Hosts the home screen's bottom tab bar and the child pages it switches between. Page
 * descriptions from ConfigCenter become child fragments, a route fragment for Flutter pages and a
 * plain Fragment otherwise, all added at once to one container with every page but the selected
 * one hidden. The view model's style value decides which bar is live: the bar inside the layout,
 * or, for the two bump styles, a second bar inflated separately and added to the activity window,
 * tracked in a list shared by all instances. Taps, index or sign events from the callback registry
 * and app style changes all lead to the same click listener, to showChildPage, or to a rebuild
 * through initView.
 */
package home.fragment

import android.content.res.Configuration
import android.graphics.PixelFormat
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.zenbefen.android.lib_architecture.databinding.SnackBarBinding
import com.zenbefen.android.lib_architecture.framework.ConfigCenter
import com.zenbefen.android.lib_architecture.model.Item
import com.zenbefen.android.lib_architecture.model.PageInfo
import com.zenbefen.android.lib_hogeview.view.BottomTabView
import com.zenbefen.android.mod_flutter.FlutterChannel
import com.zenbefen.android.mod_flutter.activity.HogeFlutterTransparentActivity
import com.zenbefen.android.mod_home.BR
import com.zenbefen.android.mod_home.R
import com.zenbefen.android.mod_home.databinding.FragmentBottomNavigationBarBinding
import com.zenbefen.android.mod_home.databinding.FragmentHomeBinding
import com.idlefish.flutterboost.FlutterBoost
import com.idlefish.flutterboost.containers.FlutterBoostActivity
import io.flutter.embedding.android.FlutterActivityLaunchConfigs
import app.ads.AdSnackBar
import app.ads.AdSnackBarListener
import app.common.AppStyleManager
import app.common.DelayedAction
import app.common.ShellBridge
import app.common2.DisplayUtils
import app.common2.DpUtils
import app.common2.SafeExecutor
import app.common2.hide
import app.common2.show
import app.debuglog.DebugLog
import app.flutter2.FlutterRouteFragment
import app.player.VideoPlayerController
import app.prefecture.UserPrefectureUtil
import app.statistics.StatisticsManager
import app.viewmodel.TabbarViewModel
import org.json.JSONObject
import app.route.RouteUtils
import app.event.EventUtils
import app.router.PushRouter
import app.callback.CallbackRegistry
import app.base.BaseFragment
import app.transition.PageTransition
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.max
import kotlin.math.min

/**
 * 首页：承载底部 Tab 与子页面切换。
 */
class HomeFragment : BaseFragment<FragmentHomeBinding, TabbarViewModel>() {

    private val tag = "HomeFragment"
    /**
     * Page descriptions in tab order; a position here matches the same position in fragments and
     * on the bar, and the list is cleared and refilled on each app style change.
     */
    private val pageInfos: MutableList<PageInfo> = mutableListOf()
    /**
     * One fragment per entry of pageInfos at the same index; a non-Flutter entry gets a plain
     * Fragment, which showChildPage takes as the cue to route instead of show.
     */
    private val fragments: MutableList<Fragment> = mutableListOf()
    /**
     * Only "selectBump" and "middleBump" select the windowed bar; any other value means the bar in
     * the layout.
     */
    private var tabStyle = "normal" // 当前底部样式，驱动 Tab 容器切换
    // 当前选中的tab序号
    private var selectedIndex = 0
    // 当前显示的子页面
    private var currentFragment: Fragment? = null
    var snackBarBinding: SnackBarBinding? = null
    /**
     * Bar used by the bump styles, inflated without a parent, so a non-null root parent is what
     * tells the code it is currently in the window.
     */
    private lateinit var bottomNavigationBinding: FragmentBottomNavigationBarBinding
    private var adListener: AdSnackBarListener? = null

    companion object {

        /**
         * Shared by all instances: roots of bump bars added to a window, so addBumpWindow can take
         * off any earlier one before adding the next.
         */
        val bumpViews = arrayListOf<View>()
    }

    override fun getViewModelClass() = TabbarViewModel::class.java

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    /**
     * Exposes the view model to the layout under BR.viewModel.
     */
    override fun getBindingVariables(): Map<Int, Any> {
        return mapOf(
            BR.viewModel to viewModel
        )
    }

    override fun initArguments() {
        super.initArguments()

        // Takes a copy of the current pages; onAppStyleChanged later replaces it.
        pageInfos.addAll(ConfigCenter.pages)

        viewModel.observe(this)
        // Inflated before the style and height observers are registered, because both handlers
        // read this binding.
        bottomNavigationBinding = DataBindingUtil.inflate(
            LayoutInflater.from(requireContext()),
            R.layout.fragment_bottom_navigation_bar, null, false
        )
        // Each style value swaps the live bar and binds its listeners again; each height value
        // resizes whichever bar is live.
        viewModel.styleLiveData.observe(this) { onTabbarTabStyleChanged(it) }
        viewModel.heightLiveData.observe(this) { onHeightChanged(it) }
    }

    override fun initView() {
        // Reset so a rebuild after an app style change starts from an empty list and the first
        // tab.
        fragments.clear()
        selectedIndex = 0
        // One listener, bound to this fragment in initListeners, is handed to every Flutter page,
        // also on each rebuild.
        adListener = adListener ?: AdSnackBar()
        for (pageInfo in pageInfos) {
            // Flutter pages get a route URL from their name and sign, plus pageParam when it is
            // non-empty.
            if (pageInfo.pageTransition == PageTransition.flutter) {
                fragments.add(
                    PageFragment.create(
                        if (pageInfo.pageParam.isNullOrEmpty()) {
                            RouteUtils.buildUrl(pageInfo.pageName, pageInfo.sign)
                        } else {
                            RouteUtils.buildUrlWithParam(
                                pageInfo.pageName,
                                pageInfo.sign,
                                pageInfo.pageParam
                            )
                        }
                    ).apply {
                        routeActive = true
                        // The tab index is the position of the first equal entry in pageInfos.
                        setTabIndex(pageInfos.indexOf(pageInfo))
                        setAdListener(adListener)
                    }
                )
            } else {
                // Placeholder: showChildPage sees that it is not a FlutterRouteFragment and opens
                // the page's outlink instead.
                fragments.add(Fragment())
            }
        }

        // The cached tab bar may name a start sign, and the first item with that sign becomes the
        // selected tab. Example: items signed a, b, c with startSign b give index 1; no match
        // gives -1, which max turns into 0, and a null item list gives 0.
        val appTabBar = AppStyleManager.cachedTabbar
        val startSign = appTabBar?.base?.startSign.orEmpty()
        if (startSign.isNotEmpty()) {
            val index = appTabBar?.items?.indexOfFirst { s ->
                startSign == s.sign
            } ?: 0
            selectedIndex = max(index, 0)
        }

        // One transaction adds every page to the container; only the selected one stays visible,
        // so switching tabs later is just a hide and a show.
        childFragmentManager.beginTransaction().apply {
            // A reload drops the previous pages before adding the new ones.
            childFragmentManager.fragments.filter { it.id == R.id.child_fragment_container }.forEach { remove(it) }
            for ((index, fragment) in fragments.withIndex()) {
                DebugLog.logDebug(tag, "添加子页面：" + fragment)
                // The tag is the fragment's hash code as text; showChildPage looks the fragment up
                // again by this tag.
                add(R.id.child_fragment_container, fragment, fragment.hashCode().toString())
                if (selectedIndex == index) {
                    currentFragment = fragment
                } else {
                    hide(fragment)
                }
            }
            // commit schedules the transaction; it does not run it at once.
            commit()
        }
        UserPrefectureUtil.handleSelectPrefectureFunction(context, lifecycleScope)
    }

    override fun initListeners() {
        // Hands this fragment to the listener that every Flutter page received in initView.
        adListener?.bindAdListener(this)

        // Observed with the activity as owner, so index events keep arriving for as long as the
        // activity lives.
        CallbackRegistry.eventLiveData(
            "EventNavigationHomeTabByIndex",
            Int::class.java,
            null
        ).also { it.observe(requireActivity()) { index -> onTabIndexSelected(index, it) } }

        // Sign events carry a map with "sign" and optionally "params", read by onTabSignSelected
        // and dispatchTabSelect.
        CallbackRegistry.eventLiveData(
            "EventNavigationHomeTabBySign",
            Map::class.java,
            null
        ).also { it.observe(requireActivity()) { payload -> onTabSignSelected(it, payload) } }

        // Each non-null scheme from the main config status is routed.
        ConfigCenter.mainConfigStatus.observe(this) { scheme -> openScheme(scheme) }

        // A true value triggers a full reload of the pages and child fragments.
        CallbackRegistry.stickyLiveData("changeAppStyle").observe(this) { change ->
            onAppStyleChanged(change)
        }
    }

    /**
     * Null and out-of-range indexes are ignored; a valid one is handled exactly like a tap on the
     * live bar, then null is posted so the bus no longer holds that index.
     */
    private fun onTabIndexSelected(index: Int?, bus: MutableLiveData<Int>) {
        if (index != null && index >= 0 && index < fragments.size) {
            getBottomTabView(tabStyle).onItemClick?.onItemClick(index)
            bus.postValue(null)
        }
    }

    private fun onTabSignSelected(
        bus: MutableLiveData<Map<*, *>>,
        payload: Map<*, *>?
    ) {
        // The null that this handler itself posts to reset the bus comes back here and is ignored.
        if (payload == null) {
            return
        }
        val signRaw = payload["sign"]
        // Every page whose sign equals payload["sign"] gets its own coroutine; each waits 60 ms,
        // fills in that page's custom parameters, then taps its tab and clears the bus.
        for (i in pageInfos.indices) {
            if (pageInfos[i].sign != signRaw) {
                continue
            }
            lifecycleScope.launch {
                delay(60)
                dispatchTabSelect(payload, i)
                getBottomTabView(tabStyle).onItemClick?.onItemClick(i)
                bus.postValue(null)
            }
        }
    }

    /** 切换底部导航Bar后触发  */
    private fun onAppStyleChanged(change: Boolean?) {
        // Acts only on true with a cached tab bar: refreshes config, reloads pages, registers the
        // view model again and rebuilds all child fragments.
        if (change == true && AppStyleManager.cachedTabbar != null) {
            ConfigCenter.refreshConfig()
            pageInfos.clear()
            pageInfos.addAll(ConfigCenter.pages)
            viewModel.observe(this@HomeFragment)
            initView()
        }
    }

    /** 切换底部Bar */
    private fun onTabbarTabStyleChanged(style: String) {
        // Stored first, because getBottomTabView and bindTabListeners below pick the bar from it.
        tabStyle = style
        when (tabStyle) {
            "selectBump" -> {
                binding.bottomTab.hide()
                bottomNavigationBinding.bottomTab.show()
                addBumpWindow()
            }

            "middleBump" -> {
                // middleBump differs from selectBump only in sizing and filling the bump image
                // first.
                updateBumpImage()
                binding.bottomTab.hide()
                bottomNavigationBinding.bottomTab.show()
                addBumpWindow()
            }

            else -> {
                binding.bottomTab.show()
                // The windowed bar of a bump style goes away.
                bumpViews.remove(bottomNavigationBinding.root)
                // Removed only when attached, since the window manager throws when asked to remove
                // a view it does not hold.
                if (bottomNavigationBinding.root.parent != null) requireActivity().windowManager.removeView(bottomNavigationBinding.root)
            }
        }
        // Click, double-click and visibility handling go to whichever bar is live now.
        bindTabListeners()
    }

    /**
     * Both bump styles map to the windowed bar; any other string, "normal" included, maps to the
     * bar in the layout.
     */
    fun getBottomTabView(style: String): BottomTabView {
        return when (style) {
            "selectBump" -> bottomNavigationBinding.bottomTab
            "middleBump" -> bottomNavigationBinding.bottomTab
            else -> binding.bottomTab
        }
    }

    /** 底部导航高度变化时，同步调整 Tab 高度与子页面容器的底部间距 */
    private fun onHeightChanged(height: Int?) {
        // Null heights are skipped. With a bump style the child container also takes the height as
        // its bottom margin, since the windowed bar floats over the page instead of taking room in
        // the layout.
        height?.let {
            getBottomTabView(tabStyle).also { view ->
                view.layoutParams = view.layoutParams.also { params -> params.height = it }

                if (tabStyle == "selectBump" || tabStyle == "middleBump") {
                    val params = binding.childFragmentContainer.layoutParams as ConstraintLayout.LayoutParams
                    params.bottomMargin = it
                    binding.childFragmentContainer.layoutParams = params
                }
            }
        }
    }

    fun showChildPage(position: Int, previousPosition: Int) {
        // Out-of-range positions are ignored.
        if (position < 0 || position >= fragments.size) {
            return
        }
        DebugLog.logDebug(tag, "显示子页面:$position")
        val fm = childFragmentManager
        val ft = fm.beginTransaction()
        // The current page is hidden only when a different tab is chosen, so tapping the selected
        // tab again leaves it visible.
        if (selectedIndex != position) {
            currentFragment?.let { ft.hide(it) }
        }
        // Looks up the instance added under the tag given in initView, falling back to the list
        // entry.
        var fragment = fm.findFragmentByTag(fragments[position].tag)
        if (fragment == null) {
            fragment = fragments[position]
        }
        // Only Flutter route pages are shown in place, and only this branch updates selectedIndex
        // and currentFragment and commits; for any other fragment the transaction is not
        // committed, so the current page stays visible.
        if (fragment is FlutterRouteFragment) {
            selectedIndex = position
            ft.show(fragment)
            currentFragment = fragment
            ft.commit()
        } else {
            // 没有fragment,路由打开
            SafeExecutor.execute {
                // A null outlink routes nothing, but the bar still goes back to the previous tab.
                pageInfos[position].outlink?.let { outlink ->
                    context?.let { context -> PushRouter.route(outlink, context) }
                }
                // The routed page does not replace the child, so after 800 ms the bar goes back to
                // the previously selected tab.
                DelayedAction().scheduleAction({
                    getBottomTabView(tabStyle).setItemSelected(previousPosition)
                }, 800)
            }
        }
    }

    /** 优先强制打开指定tab**/
    fun handleForceIndex(pageSign: String, openUrl: String?): Boolean {
        // Example: "page?hmasTabbarForceIndex=2" gives "?hmasTabbarForceIndex=2" to parseParams;
        // with index 2 the route is selectTabBar?sign=<pageSign>&selectIndex=2. Returns true only
        // when a route was issued.
        if (!openUrl.isNullOrBlank() && openUrl.contains("hmasTabbarForceIndex")) {
            val params = RouteUtils.parseParams("?" + openUrl.substringAfter('?'))
            if (params.containsKey("hmasTabbarForceIndex")) {
                val index = params["hmasTabbarForceIndex"]
                val scheme = "selectTabBar?sign=$pageSign&selectIndex=$index"
                PushRouter.route(scheme, requireContext())
                return true
            }
        }
        return false
    }

    /** 通过反射为尚未赋值的 Flutter 子页面补充自定义页面参数 */
    fun dispatchTabSelect(map: Map<*, *>, index: Int) {
        // Acts only when the sign is a String, params is a Map and the target is a Flutter route
        // fragment.
        SafeExecutor.execute {
            val params = map["params"]
            var pageSign = map["sign"]
            if (pageSign is String && params is Map<*, *> && fragments[index] is FlutterRouteFragment) {
                val fragment = fragments[index] as FlutterRouteFragment
                DebugLog.logDebug(tag, "Sam------------>" + fragment.url)
                val url = fragment.url
                if (url.isNullOrBlank()) {
                    pageSign = fragment.url
                }
                val customParameter = fragment.urlParams?.get("hmas_page_custom_parameter")
                // Only a page whose hmas_page_custom_parameter is present and empty gets new
                // arguments; a filled or missing one is left as it is.
                if (customParameter is Map<*, *> && customParameter.isEmpty()) {
                    // params must carry more than a sign: {sign: x} is skipped, while {sign: x,
                    // id: 1} or {id: 1} passes.
                    if (params.isNotEmpty() && (params.size > 1 || params.size == 1 && !params.containsKey("sign"))) {
                        DebugLog.logDebug(tag, "Sam------------>$params")
                        DebugLog.logDebug(tag, "Sam------------>当前切换的fragment的自定义页面参数还没有被赋值")
                        // Copies the current arguments, then replaces url_param with the page sign
                        // and the new parameters.
                        val bundle = Bundle(fragment.arguments)
                        val urlParam = HashMap<String, Any?>()
                        urlParam["hmas_page_sign"] = pageSign ?: fragment.url
                        urlParam["hmas_page_custom_parameter"] = params
                        // The Bundle is written straight into Fragment's mArguments field;
                        // setArguments throws once the fragment is added and its state saved.
                        val declaredField = Class.forName("androidx.fragment.app.Fragment")
                            .getDeclaredField("mArguments")
                        declaredField.isAccessible = true
                        bundle.putSerializable("url_param", urlParam)
                        declaredField.set(fragment, bundle)
                    }
                }
            }
        }
    }

    /** 添加底部Bump*/
    fun updateBumpImage() {
        val bumpImageView = bottomNavigationBinding.bumpImageView
        val tabBar = AppStyleManager.cachedTabbar
        val layoutParams = bumpImageView.layoutParams
        val dm = DisplayMetrics()
        //获取手机屏幕横向和纵向分别有多少像素
        requireActivity().windowManager.defaultDisplay.getMetrics(dm)
        // Height is the larger of the bar height in px and 146/750 of the screen width, plus the
        // bump height capped at 14 dp. Example: a 1080 px wide screen gives 1080 / 750 * 146 = 210
        // px; with a bar converting to 150 px the base stays 210, and a bumpHeight of 20 adds
        // toPx(14). Throws if no tab bar is cached.
        layoutParams.height = max(
            DpUtils.toPx(tabBar!!.base.height),
            (dm.widthPixels / 750f * 146).toInt()
        ) + DpUtils.toPx(min(14, tabBar.base.bumpHeight))
        bumpImageView.layoutParams = layoutParams
        context?.run {
            // The drawable is found by the name in background.androidImage; getIdentifier returns
            // 0 when there is none, and then the image is neither changed nor shown.
            val drawableId = resources.getIdentifier(
                tabBar.base.background?.androidImage,
                "drawable",
                packageName
            )
            val bgDrawable =
                if (drawableId != 0) ResourcesCompat.getDrawable(
                    resources,
                    drawableId,
                    null
                ) else null
            bgDrawable?.let {
                bumpImageView.setImageDrawable(it)
                bumpImageView.show()
            }
        }
    }

    fun bindTabListeners() {
        // Each call installs a fresh ItemClickListener on the live bar; a double click sends the
        // item's sign and doubleTap value to Flutter as JSON, then runs the native action.
        getBottomTabView(tabStyle).let { view ->
            view.setOnItemClick(ItemClickListener(view, this))
            view.setOnDoubleClick(object : BottomTabView.OnDoubleClickListener {
                override fun onDoubleClick(index: Int) {
                    AppStyleManager.cachedTabbar?.items?.let {
                        // Indexes beyond the cached items are ignored.
                        if (it.size > index) {
                            val tabItem = it[index]
                            val noticeData = mapOf("pageSign" to tabItem.sign, "doubleTap" to tabItem.doubleTap)
                            FlutterChannel.sendEventMessage(
                                "hmasBottomTabDoubleClick",
                                hashMapOf<String, Any>("data" to Gson().toJson(noticeData))
                            )
                            handleDoubleTap(tabItem)
                        }
                    }
                }
            })
        }

        CallbackRegistry.liveData("tabbar_visible").also {
            // The value is used directly as a View visibility constant; a null value throws at the
            // !!.
            it.observe(this) { action -> getBottomTabView(tabStyle).visibility = action!! }
        }
    }

    fun handleDoubleTap(item: Item) {
        // Only "hmasGoTopRefresh" has a native action, requesting the home ad again; any other
        // value does nothing here.
        when (item.doubleTap) {
            "hmasGoTopRefresh" -> {
                ConfigCenter.requestHomeAd()
            }

            else -> null
        }
    }

    /** 以悬浮窗方式添加底部凸起导航栏 */
    fun addBumpWindow() {
        val windowManager = requireActivity().windowManager
        val tabBar = AppStyleManager.cachedTabbar
        // A full-width window at the bottom, tall enough for the bar plus the bump; not focusable
        // and not touch-modal, so touches outside it reach the activity's window below. Throws if
        // no tab bar is cached.
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = DpUtils.toPx(tabBar!!.base.height + tabBar.base.bumpHeight)
        layoutParams.format = PixelFormat.RGBA_8888
        layoutParams.gravity = Gravity.BOTTOM or Gravity.END
        layoutParams.flags =
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        // The binding lives outside this fragment's view, so it is given the view model and
        // lifecycle owner here.
        bottomNavigationBinding.also {
            it.homeFragmentViewModel = viewModel
            it.lifecycleOwner = this
        }
        // Any bar added before, by this or another instance, is taken off first; the loop walks a
        // copy because it removes from the list, and a failed removal ends the loop quietly,
        // leaving the rest listed.
        if (bumpViews.isNotEmpty()) {
            try {
                for (bumpView in bumpViews.toList()) {
                    windowManager.removeView(bumpView)
                    bumpViews.remove(bumpView)
                }
            } catch (ignored: Exception) {
            }
        }
        bumpViews.add(bottomNavigationBinding.root)
        // The root is in bumpViews whenever this method attached it, so the removal above detaches
        // it before it is added again.
        windowManager.addView(bottomNavigationBinding.root, layoutParams)
    }

    private fun openScheme(scheme: String?) {
        scheme?.let {
            PushRouter.route(it, requireContext())
        }
    }

    // 弹出自定义覆盖页
    fun showOverlayPage(pageInfo: PageInfo, transition: String) {
        SafeExecutor.execute {
            DebugLog.logDebug(tag, "覆盖弹出")
            // The page's config entry must be a JSON string holding pageName; the cast or
            // getString throws otherwise.
            val config = ConfigCenter.configs[pageInfo.sign] as String
            val jsonConfig = JSONObject(config)
            val params = mutableMapOf<String, Any?>(
                "hmas_page_sign" to pageInfo.sign,
                "hmas_page_custom_parameter" to hashMapOf("pageTransition" to transition),
            )
            // Opens a transparent Flutter container on a cached engine that is kept after the
            // activity closes, passing the page sign and the transition as custom parameters.
            val intent = FlutterBoostActivity.CachedEngineIntentBuilder(HogeFlutterTransparentActivity::class.java)
                .backgroundMode(FlutterActivityLaunchConfigs.BackgroundMode.transparent)
                .destroyEngineWithActivity(false)
                .url(jsonConfig.getString("pageName"))
                .urlParams(params)
                .build(FlutterBoost.instance().currentActivity())
            FlutterBoost.instance().currentActivity().startActivity(intent)
            val anim = PageTransition.getAnimations(transition, true)
            // The transition's enter and exit animations replace the default ones; both keys must
            // be present.
            requireActivity().overridePendingTransition(anim["enterAnim"]!!, anim["exitAnim"]!!)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // With a bump style, landscape with a full-screen player takes the windowed bar off, and
        // any other change puts it back if it is detached.
        if (tabStyle == "selectBump" || tabStyle == "middleBump") {
            val isFullScreen =
                VideoPlayerController.getInstance().getPlayer()?.isFullScreen() ?: false
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && isFullScreen) {
                if (bottomNavigationBinding.root.parent != null) {
                    val windowManager = requireActivity().windowManager
                    windowManager.removeView(bottomNavigationBinding.root)
                }
            } else {
                if (bottomNavigationBinding.root.parent == null) {
                    addBumpWindow()
                }
            }
        }
        // Separately, portrait and full-screen landscape each adjust the display mode for the
        // video player.
        when (newConfig.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                DisplayUtils.setPortrait(requireContext())
            }

            Configuration.ORIENTATION_LANDSCAPE -> {
                //横屏
                if (VideoPlayerController.getInstance()
                        .getPlayer()?.isFullScreen() == true
                ) {
                    DisplayUtils.setFullScreen(activity)
                }
            }

            else -> {}
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The windowed bar goes with the page, before the activity's window does.
        if (bottomNavigationBinding.root.parent != null) requireActivity().windowManager.removeViewImmediate(bottomNavigationBinding.root)
        // Empties the shared list for every instance.
        bumpViews.clear()
    }

    override fun onResume() {
        super.onResume()
        // The unread total goes to the tab badges (BottomTabView is the ReporterProvider).
        ShellBridge.getAll()
    }

    /**
     * Handles a tap: marks the tab, then either opens an overlay page or switches the child page,
     * and on a real change also checks for a forced index and reports the switch.
     */
    class ItemClickListener(
        private val view: BottomTabView,
        private val host: HomeFragment
    ) :
        BottomTabView.OnItemClickListener {
        override fun onItemClick(position: Int) {
            // Read before setItemSelected, so the old tab can be restored.
            val previousPosition = view.currentSelect
            view.setItemSelected(position)
            // Reads ConfigCenter.pages directly, not the host's copy.
            val pageInfo: PageInfo = ConfigCenter.pages[position]
            when (pageInfo.pageTransition) {
                // Overlay and push pages open a separate activity, so after 800 ms the bar goes
                // back to the tab selected before.
                PageTransition.presentFloat -> {
                    host.showOverlayPage(pageInfo, pageInfo.pageTransition.name)
                    DelayedAction().scheduleAction({
                        view.setItemSelected(previousPosition)
                    }, 800)
                }

                PageTransition.push -> {
                    host.showOverlayPage(pageInfo, pageInfo.pageTransition.name)
                    DelayedAction().scheduleAction({
                        view.setItemSelected(previousPosition)
                    }, 800)
                }

                else -> {
                    host.showChildPage(position, previousPosition)
                }
            }

            // Tapping the selected tab again skips the forced-index check and the statistics.
            if (previousPosition != position) {
                // 优先强制打开某个tab
                pageInfo.outlink?.let { outlink ->
                    if (!outlink.isBlank()) {
                        host.handleForceIndex(pageInfo.sign, outlink)
                    } else {
                        host.handleForceIndex(pageInfo.sign, pageInfo.pageParam)
                    }
                } ?: host.handleForceIndex(pageInfo.sign, pageInfo.pageParam)
                SafeExecutor.execute {
                    // name is null when there is no cached tab bar or no item list.
                    val name = AppStyleManager.cachedTabbar?.items?.get(position)?.name
                    val activity = host.requireActivity()
                    val eventData = EventUtils.generateEventData("switchTabBar", mapOf("name" to name))
                    StatisticsManager.reportStatistics(activity, eventData)
                }
            }
        }
    }
}
