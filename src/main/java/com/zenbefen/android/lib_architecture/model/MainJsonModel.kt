/*
 * Gson targets for the main config JSON. Sections read as fields get typed classes; api,
 * basicProperty and fontList stay raw JsonObjects and are read by key. Every section is nullable,
 * so a config that lacks one leaves it null instead of failing.
 */
package com.zenbefen.android.lib_architecture.model

import com.google.gson.JsonObject

/** The config's `main` JSON (Gson-parsed); only the parts the app reads. */
class MainJsonModel {
    /**
     * Each key is an API name whose value has the Api shape below; ApiConfigProvider.current reads
     * its badge entry.
     */
    var api: JsonObject? = null
    var customHeader: CustomHeader? = null
    var basicInfo: BasicInfo? = null
    var basicProperty: JsonObject? = null
    var alternateIcons: List<AlternateIcon>? = null
    var taskTrigger: TaskTrigger? = null
    var multilingual: Multilingual? = null
    var fontList: JsonObject? = null
    var tabbar: Tabbar? = null
    var guide: GuideConfig? = null
    var privacyPolicy: String? = null
    var drawer: DrawerConfig? = null
}

class CustomHeader(var referer: String? = null, var userAgent: String? = null)

class BasicInfo {
    var appId = ""
    var appName = ""
    var companyId = ""
    var appVersion = ""
    var buildNumber = ""
    var configVersion = ""
    var buildType = ""
    var appSecret = ""
    var newsInfoVersion = ""
}

class AlternateIcon(var startTime: String = "", var endTime: String = "", var sign: String = "")

class TaskTrigger(var share: String? = null)

class Multilingual(var defaultLanguageSign: String? = null, var languageList: List<LanguageList>? = null, var followSystem: String? = null)

class LanguageList(var sign: String? = null, var commonSign: String? = null)

/** An `api.<name>` entry: `{"api": {"host", "path", "method"}}`. */
class Api(var api: ApiBean? = null)

/**
 * ApiConfigProvider joins host and path into the request URL.
 */
class ApiBean(var host: String? = null, var path: String? = null, var method: String? = null)

class ThirdSdkConfig(
    var appId: String? = null, var appSecret: String? = null, var appKey: String? = null, var redirectUrl: String? = null,
    var apiAccess: String? = null, var siteId: String? = null, var sobeyAreaId: String? = null, var sobeyAppId: String? = null
)

class GuideConfig(var items: List<GuideItem>? = null)

/** margin is "left,top,right,bottom". */
class GuideItem(var margin: String = "", var bgImage: String = "", var contentImage: String = "")

class DrawerConfig(var left: DrawerSide? = null, var right: DrawerSide? = null)

class DrawerSide(var visible: String? = null, var animation: String? = null, var outlink: String? = null)
