package app.common

import com.blankj.utilcode.util.LanguageUtils
import java.util.Locale

/**
 * Points the app's resources at a locale (blankj LanguageUtils does the work).
 */
internal object LocaleHelper {
    // The callback gets true once a different locale is in use, false when it already was.
    fun applyLocale(locale: Locale, updateAppContext: Boolean, callback: ((Boolean) -> Unit)?) {
        if (LanguageUtils.getAppContextLanguage() == locale) {
            callback?.invoke(false)
            return
        }
        Locale.setDefault(locale)
        if (updateAppContext) {
            LanguageUtils.updateAppContextLanguage(locale) { callback?.invoke(it) }
        } else {
            callback?.invoke(true)
        }
    }
}
