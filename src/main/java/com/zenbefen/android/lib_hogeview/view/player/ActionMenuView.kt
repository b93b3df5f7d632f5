/*
 * Builds a row of white text items, each with a start icon and an optional title. Every item's
 * view id is the resource id of its MenuType, so setMenuIcon can find it later. All clicks go to
 * one shared listener, which tells items apart by the clicked view's id.
 */
package com.zenbefen.android.lib_hogeview.view.player

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.common2.DpUtils
import com.zenbefen.android.lib_hogeview.R

/**
 * 播放器操作栏：一排图标（可带标题），每项的 id 即其菜单类型的 R.id
 */
class ActionMenuView(context: Context) : LinearLayout(context) {

    /**
     * These ids are put on the item views, and a click listener can compare view.id against them.
     */
    enum class MenuType(val id: Int) {
        MENU_VOLUME(R.id.player_action_volume),
        MENU_BRIGHT(R.id.player_action_bright),
        MENU_SPEED(R.id.player_action_speed),
        MENU_SCREEN(R.id.player_action_screen),
        MENU_FULLSCREEN(R.id.player_action_full_screen)
    }

    private var onMenuClick: ((View) -> Unit)? = null

    init {
        gravity = Gravity.CENTER_VERTICAL
    }

    /**
     * Items appear in the order they are added. textSize is in sp, and spacing is a dp margin
     * before every item, the first one included.
     */
    fun addMenu(menu: MenuType, icon: Int, title: String = "", textSize: Int, spacing: Int) {
        val item = TextView(context)
        item.id = menu.id
        item.text = title
        item.textSize = textSize.toFloat()
        item.setTextColor(Color.WHITE)
        item.gravity = Gravity.CENTER_VERTICAL
        item.compoundDrawablePadding = DpUtils.dp(4)
        item.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)
        // onMenuClick is read at click time, so a listener set after the items were added still
        // receives their clicks.
        item.setOnClickListener { onMenuClick?.invoke(it) }
        val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        params.marginStart = DpUtils.dp(spacing)
        addView(item, params)
    }

    fun setMenuIcon(menu: MenuType, icon: Int) {
        // If this menu was never added, findViewById returns null and nothing changes.
        findViewById<TextView>(menu.id)?.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)
    }

    fun setOnMenuClick(listener: (View) -> Unit) {
        onMenuClick = listener
    }
}
