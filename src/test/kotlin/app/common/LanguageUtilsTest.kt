/*
 * Checks that LanguageUtils applies the language saved under the Flutter preference key to the app
 * context and raises its languageChanged flag, and that string tables fall back to the default
 * ones for a language with no folder of its own.
 */
package app.common

import android.os.Looper
import app.prefs.PreferenceStore
import com.blankj.utilcode.util.LanguageUtils as UtilLanguage
import java.time.Duration
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LanguageUtilsTest {
    @Test
    fun savedLanguageIsAppliedAndSignalsTheChange() {
        PreferenceStore.putString("flutter.hmas_savedCurrentLanguage", "zh_CN")
        LanguageUtils.applyLanguage(RuntimeEnvironment.getApplication())
        // Two seconds of main-looper time let the posted work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(Locale("zh", "CN"), UtilLanguage.getAppContextLanguage())
        assertEquals(true, LanguageUtils.languageChanged.value)
        // The flag is process-wide; the home page would act on it in later tests.
        LanguageUtils.languageChanged.value = false
    }

    @Test
    fun stringsOfAMissingLanguageFallBackToTheDefault() {
        // The region is upper-cased behind an r: zh_cn becomes values-zh-rCN.
        assertEquals("values-zh-rCN", LanguageUtils.getValuesFolderName("zh_cn"))
        // No French folder exists, so app_name comes from the default strings.
        assertEquals("HMAS", LanguageUtils.loadStrings(RuntimeEnvironment.getApplication(), "fr_FR").getString("app_name"))
    }
}
