/*
 * Builds its content as a code-made ViewPager2 whose adapter comes from DrawerViewModel. Each
 * adapter the view model emits replaces the previous one and jumps to the main position without
 * animation. An "EventCloseDrawer" event with the value true also returns to the main position.
 * HomeRedirector is told when the page is shown and when it is destroyed.
 */
package com.zenbefen.android.mod_home.activity

import android.os.Bundle
import android.view.View
import com.zenbefen.android.lib_architecture.base.BaseMvvmActivity
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import app.callback.CallbackRegistry
import app.viewmodel.DrawerViewModel
import com.alibaba.android.arouter.facade.annotation.Route
import home.HomeRedirector

/**
 * The home activity: the drawer pager that DrawerViewModel builds, with HomeFragment as its main
 * page and the drawers' Flutter pages beside it.
 */
@Route(path = "/home/default")
open class HomeActivity : BaseMvvmActivity() {
    private val redirector = HomeRedirector(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val pager = ViewPager2(this)
        pager.id = View.generateViewId()
        setContentView(pager)
        ViewModelProvider(this).get(DrawerViewModel::class.java).apply {
            // Every emission swaps the whole adapter, so the pager resets to the main page each
            // time the drawer reloads.
            drawerLiveData.observe(this@HomeActivity) { adapter ->
                pager.adapter = adapter
                pager.setCurrentItem(adapter.mainPosition(), false)
            }
            loadDrawer(this@HomeActivity)
        }
        // The closeDrawer route goes back to the main page.
        CallbackRegistry.findEvent("EventCloseDrawer", Boolean::class.java, null).observe(this) { close ->
            val adapter = pager.adapter as? app.drawer.DrawerPagerAdapter
            // The event is ignored when its value is false or null, and also before an adapter of
            // that type is set.
            if (close == true && adapter != null) pager.currentItem = adapter.mainPosition()
        }
        // redirector.onPageShown runs once per onCreate, and redirector.onDestroy is its
        // counterpart.
        redirector.onPageShown()
    }

    override fun onDestroy() {
        super.onDestroy()
        redirector.onDestroy()
    }
}
