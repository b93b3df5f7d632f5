/*
 * Builds the tab bar from an adapter and reports taps to whichever listeners are set. setAdapter
 * rebuilds every tab, records each badge view and whether it is a dot, and makes this view the
 * ReporterProvider target that report serves. setItemSelected only marks one child selected and
 * remembers its index; it calls no listener.
 */
package com.zenbefen.android.lib_hogeview.view

import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import app.service.ReporterProvider
import app.tabs.TabIndicatorAdapter

/**
 * Bottom tab bar: one tab per adapter item; a tap reports onItemClick, a second tap on the same
 * tab within 500 ms reports onDoubleClick. The last bar given an adapter shows the unread total
 * ShellBridge reports on its tabs' badges (a number, or a dot where getDotBadgeWidth is set).
 */
class BottomTabView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs), ReporterProvider {
    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    interface OnDoubleClickListener {
        fun onDoubleClick(index: Int)
    }

    private var itemClickListener: OnItemClickListener? = null
    private var doubleClickListener: OnDoubleClickListener? = null
    /**
     * Tab and time of the previous tap; -1 means no tap yet, so the first tap is always a single
     * click.
     */
    private var lastTap = -1
    private var lastTapTime = 0L
    val onItemClick: OnItemClickListener? get() = itemClickListener
    var currentSelect = 0
        private set
    /**
     * Maps each badge view to true for a dot badge, or false for a number badge.
     */
    private val badges = mutableMapOf<HogeTextView, Boolean>()

    fun setOnItemClick(listener: OnItemClickListener) {
        itemClickListener = listener
    }

    fun setOnDoubleClick(listener: OnDoubleClickListener) {
        doubleClickListener = listener
    }

    fun setAdapter(adapter: TabIndicatorAdapter<*>) {
        removeAllViews()
        badges.clear()
        ReporterProvider.provider = this
        for (i in 0 until adapter.getItemCount()) {
            val tab = FrameLayout(context)
            val icon = ImageView(context)
            icon.setImageDrawable(adapter.getTabIcon(i, context))
            tab.addView(icon, FrameLayout.LayoutParams(adapter.getIconWidth(), adapter.getIconHeight(), Gravity.CENTER))
            adapter.createBadgeView(i, context)?.let { badge ->
                val (x, y) = adapter.getBadgeOffset(i, badge)
                badge.translationX = x
                badge.translationY = y
                badge.visibility = GONE
                badges[badge] = adapter.getDotBadgeWidth(i) > 0f
                tab.addView(badge, FrameLayout.LayoutParams(-2, -2, Gravity.CENTER))
            }
            tab.setOnClickListener {
                val now = SystemClock.uptimeMillis()
                // Example: taps on tab 2 at 1000 and 1300 ms give a click and then a double click.
                // A third tap at 1600 is a double click again, because every tap resets the
                // reference time.
                if (i == lastTap && now - lastTapTime < 500) {
                    doubleClickListener?.onDoubleClick(i)
                } else {
                    itemClickListener?.onItemClick(i)
                }
                lastTap = i
                lastTapTime = now
            }
            addView(tab, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        }
        setItemSelected(adapter.getStartPosition())
    }

    fun setItemSelected(position: Int) {
        currentSelect = position
        for (i in 0 until childCount) {
            getChildAt(i).isSelected = i == position
        }
    }

    /**
     * A total of 0 or less hides every badge; number badges show the raw total as text.
     */
    override fun report(total: Int) = badges.forEach { (badge, isDot) ->
        if (!isDot) badge.text = total.toString()
        badge.visibility = if (total > 0) VISIBLE else GONE
    }
}
