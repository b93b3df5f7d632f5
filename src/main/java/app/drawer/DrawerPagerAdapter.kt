/*
 * Backs a ViewPager2 whose page count grows with the optional drawers. Subclasses supply the
 * fragments and the drawer flags.
 */
package app.drawer

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.base.BaseFragment

/**
 * Pages of the home drawer pager: the primary drawer (if any), the main page, the secondary
 * drawer (if any).
 */
abstract class DrawerPagerAdapter(fragmentActivity: FragmentActivity) : FragmentStateAdapter(fragmentActivity) {
    abstract fun createMainFragment(): BaseFragment<*, *>
    abstract fun createPrimaryDrawerFragment(): Fragment
    abstract fun createSecondaryDrawerFragment(): Fragment
    abstract fun hasPrimaryDrawer(): Boolean
    abstract fun hasSecondaryDrawer(): Boolean

    /** Position of the main page. */
    fun mainPosition() = if (hasPrimaryDrawer()) 1 else 0

    /**
     * With both drawers there are 3 pages and main is at 1. With only a secondary drawer there are
     * 2 pages, main at 0 and the drawer at 1.
     */
    override fun getItemCount() = 1 + (if (hasPrimaryDrawer()) 1 else 0) + (if (hasSecondaryDrawer()) 1 else 0)

    /**
     * Each drawer adds at most one page, so only the primary drawer can sit below main and only
     * the secondary drawer above it.
     */
    override fun createFragment(position: Int): Fragment = when {
        position < mainPosition() -> createPrimaryDrawerFragment()
        position == mainPosition() -> createMainFragment()
        else -> createSecondaryDrawerFragment()
    }
}
