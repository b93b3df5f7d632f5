/*
 * Applies the app language and loads per-language string resources. applyLanguage reads a saved
 * code from PreferenceStore, passes the matching Locale to LocaleHelper and forwards its result
 * into the languageChanged LiveData. setLocale applies a Locale without that callback. loadStrings
 * turns a code into a values folder name with getValuesFolderName, then reads it through
 * ImageSaver.
 */
package app.common

import android.app.Activity
import android.content.Context
import androidx.lifecycle.MutableLiveData
import app.common2.ImageSaver
import app.debuglog.DebugLog
import app.prefs.PreferenceStore
import com.blankj.utilcode.util.LanguageUtils as UtilLanguage
import com.zenbefen.android.lib_architecture.R
import com.zenbefen.android.lib_architecture.framework.ConfigCenter
import java.io.FileNotFoundException
import java.io.IOException
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParserException

/**
 * 语言设置工具类
 */
internal class LanguageUtils {

    companion object {

        /** 标记语言是否切换 */
        val languageChanged = MutableLiveData(false)

        /**
         * 读取保存的语言并设置为当前语言
         */
        fun applyLanguage(context: Context?) {
            DebugLog.logger.logWarnTagged(
                "LanguageUtils",
                "当前系统语言: ${UtilLanguage.getSystemLanguage()}"
            )
            DebugLog.logger.logWarnTagged(
                "LanguageUtils",
                "当前AppContext语言: ${UtilLanguage.getAppContextLanguage()}"
            )
            // 读取当前保存的语言
            val currentSaveLanguage = PreferenceStore.getString("flutter.hmas_savedCurrentLanguage")
            DebugLog.logger.logWarnTagged(
                "LanguageUtils",
                "currentSaveLanguage : $currentSaveLanguage"
            )
            // 获取设置的语言
            val language = currentSaveLanguage.split("_")
            // Only codes containing an underscore are applied: zh_CN becomes Locale("zh", "CN"). A
            // value such as en, or an empty preference, splits into one part and leaves the locale
            // unchanged. Any parts after the second are ignored.
            if (language.size > 1) {
                // 如果语言符合格式 手动设置当前语言
                LocaleHelper.applyLocale(
                    Locale (language[0], language[1]), true
                ) { languageChanged.postValue(it) }
                // postValue lets the callback report from any thread. The no_anim transition
                // override applies only when the context is an Activity.
                if(context is Activity) {
                  // 禁用语言切换的过渡动画
                  context.overridePendingTransition(R.anim.no_anim,R.anim.no_anim)
                }
            }
        }

        /**
         * 设置当前语言
         */
        fun setLocale(locale: Locale) {
            // No callback is passed, so languageChanged is not updated by this path.
            LocaleHelper.applyLocale(locale, true, null)
        }

        /**
         * 获取当前系统的语言
         */
        fun getSystemLanguage(): String{
            DebugLog.logger.logWarnTagged("LanguageUtils", "获取当前系统语言:${UtilLanguage.getSystemLanguage()}")
            return "${UtilLanguage.getSystemLanguage()}"
        }

        /**
         * 根据语言代码生成对应的文件夹名称
         * @param languageCode 语言代码，如 "zh_CN" 或 "en_US"
         * @return 对应的资源文件夹名称
         */
        fun getValuesFolderName(languageCode: String = ""): String {
            // Lowercases the language and uppercases the region behind an r prefix. For example,
            // zh_cn gives values-zh-rCN, en gives values-en, and an empty code gives plain values.
            if (languageCode.isEmpty()) return "values"

            val parts = languageCode.split("_")
            val lang = parts[0].lowercase()
            val region = if (parts.size > 1) parts[1].uppercase() else ""

            return if (region.isEmpty()) {
                "values-$lang"
            } else {
                "values-$lang-r$region"
            }
        }

        /**
         * 获取指定语言代码对应的字符串资源
         * @param context 上下文
         * @param languageCode 语言代码
         * @return 包含语言资源的JSONObject
         */
        @Throws(IOException::class, JSONException::class, XmlPullParserException::class)
        fun loadStrings(context: Context, languageCode: String): JSONObject {
              DebugLog.logger.logWarnTagged("LanguageUtils", "获取指定语言代码的字符串资源Map,语言代码 = $languageCode")
              // When mainJson or its multilingual section is missing, the sign is null and no code
              // equals it, so every code gets a suffixed folder.
              val defaultLanguageSign = ConfigCenter.mainJson?.multilingual?.defaultLanguageSign
              //判断当前语言代码是否为默认语言代码
              val folderName = if (languageCode == defaultLanguageSign) {
                // 默认语言使用无后缀的文件夹
                getValuesFolderName()
              } else {
                getValuesFolderName(languageCode)
              }
              DebugLog.logger.logWarnTagged("LanguageUtils", "生成指定语言代码文件夹名称 = $folderName")
              val strings = try {
                   // 尝试读取语言文件
                   ImageSaver.loadStringsFromLanguageList(context, folderName)
                } catch (e: FileNotFoundException) {
                  // 读取失败 使用默认语言资源
                  DebugLog.logger.logInfoTagged("LanguageUtils", "找不到该资源 $folderName")
                  // Only a missing file triggers this fallback; any other exception propagates to
                  // the caller.
                  ImageSaver.loadDefaultStrings(context)
                }
              DebugLog.logger.logWarnTagged("LanguageUtils", "获取到的字符串数据: $strings")
              return strings
       }

    }




}
