/*
 * Data classes for server replies and downloaded theme files, filled by a JSON parser or, for
 * Launch, by its own parse method. Empty strings, zeros and nulls are the values for fields a
 * reply leaves out.
 */
package com.zenbefen.android.lib_architecture.model

import org.json.JSONObject

/** Reply of `api.init`: newer config, news and theme bundles, each optional (a theme bundle has the news fields). */
class AppCheckConfigModel(var configs: Configs? = null, var news: News? = null, var theme: News? = null)

class Configs(var config_url: String = "", var version: String = "")

class News(var download_url: String = "", var version: String = "")

/** `result` of `api.dynamicConfig`. */
class DynamicConfigModel(var isExamining: Int? = null, var hiddenTabSign: String? = null)

/** `theme.json` of a downloaded theme; start and end are unix seconds. */
class ThemeConfigModel {
    var version: String? = null
    var id: String? = null
    var startTime = 0L
    var endTime = 0L
    var type = ""
    var validRange: ValidRange? = null
    var animation = ThemeAnimation()
    var mainTab = ThemeMainTab()
}

class ValidRange(var global: String? = null)

class ThemeAnimation(var splash: String = "")

class ThemeMainTab(var tab: List<ThemeTab> = emptyList(), var tabBg: String = "")

class ThemeTab(var normal: String = "", var selected: String = "")

/** Reply of `api.advert` / `api.homeAD`: `launch` is one object or a list of them. */
class AdvertisementBean(var launch: Any? = null)

/** A launch ad; start_time and end_time are unix seconds or "". */
class Launch(val index: Int) {
    var url = ""
    var mtype = ""
    var link = ""
    var link_text = ""
    var start_time: Any? = null
    var end_time: Any? = null
    var param: LaunchParam? = null

    /**
     * optString turns missing keys into "", so url, mtype, link and link_text are never null.
     * start_time and end_time keep whatever JSON type they had, or null when absent.
     */
    fun parse(json: String) {
        val o = JSONObject(json)
        url = o.optString("url")
        mtype = o.optString("mtype")
        link = o.optString("link")
        link_text = o.optString("link_text")
        start_time = o.opt("start_time")
        end_time = o.opt("end_time")
        // time and is_over become null when missing, because their fallback is null, while
        // is_over_all falls back to "". param stays null when the object has no param object.
        param = o.optJSONObject("param")?.let { LaunchParam(it.optString("time", null), it.optString("is_over", null), it.optString("is_over_all")) }
    }
}

class LaunchParam(var time: String? = null, var is_over: String? = null, var is_over_all: String? = null)

/** Reply of `api.appCheck`. */
class VersionUpdateBean(var error_code: Int = 0, val result: VersionResult? = null)

class VersionResult(var is_update: String = "", var upgrade_mode: String = "", var download_url: String? = null, var inner_update: Any? = null)

/** Reply of `api.taskTrigger`. */
class TaskTriggerModel(var error_code: Int = 0, var result: TaskTriggerResult = TaskTriggerResult())

class TaskTriggerResult(var template: TaskTriggerTemplate = TaskTriggerTemplate())

class TaskTriggerTemplate(var template_notice: String = "")
