/*
 * Gson targets for the tab-bar config, plus the PageInfo and Badge values built from it. A Tabbar
 * holds one style, with its base layout and items, and keeps the other styles in others by sign,
 * each of the same shape.
 */
package com.zenbefen.android.lib_architecture.model

import app.common2.GsonUtil
import app.transition.PageTransition

/** `main.tabbar`: one style of the tab bar; `others` holds the other styles by sign. */
class Tabbar {
    var sign: String? = null
    /**
     * Tabbar has a no-argument constructor, so Gson runs these initialisers, and a config that
     * omits others, base or items still yields empty values rather than null.
     */
    var others: Map<String, Tabbar> = emptyMap()
    var base = TabbarBase()
    var items: MutableList<Item> = mutableListOf()
}

class TabbarBase {
    var height = 0
    var imageHeight = 0
    var imageWidth = 0
    var bumpHeight = 0
    var style = ""
    var startSign = ""
    var selectBump = 0
    var background: TabbarBackground? = null
}

class TabbarBackground(var image: String? = null, var color: String? = null, var androidImage: String? = null)

class Item {
    var sign = ""
    var name = ""
    var image = ""
    var selectImage = ""
    var doubleTap: String? = null
    var outlink: String? = null
    var pageTransition: String? = null
    var closeInAudit: Int? = null
    var otherParamets: String? = null
    var config: Any? = null
}

/** A tab's page: a Flutter page by name and sign, or an outlink. */
class PageInfo(
    val pageName: String,
    val sign: String,
    params: String? = null,
    var pageTransition: PageTransition = PageTransition.flutter,
    val outlink: String? = null
) {
    val pageParam = params
}

/** An item's `config.badge` (the default argument gives Gson a no-argument constructor, so unset fields keep their defaults). */
class Badge(var enable: Boolean = true) {
    var isDotBadgeStyle = false
    var dotBadgeWidth = 0f
    var offsetX = 0f
    var offsetY = 0f
    var textSize = 0f
    var textBold = false
    var textColor: String? = null
    var backgroundColor: String? = null
    var numberBadgeMaxText = ""
    var padding = BadgePadding()

    /**
     * parse leaves this object untouched and returns a new Badge read from json, whose missing
     * fields keep the defaults above.
     */
    fun parse(json: String): Badge? = GsonUtil.fromJson(json, Badge::class.java)
}

class BadgePadding(var left: Float = 0f, var top: Float = 0f, var right: Float = 0f, var bottom: Float = 0f)
