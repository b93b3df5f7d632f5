/*
 * Checks that CacheUtils.getCacheSize adds up the internal and external cache directories, nested
 * files included, and that clearCache empties both.
 */
package app.common

import android.os.Environment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CacheUtilsTest {
    @Test
    fun cacheSizeCountsBothCacheDirsAndClearingEmptiesThem() {
        val app = RuntimeEnvironment.getApplication()
        // Marking storage as mounted gives the app an external cache directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // Clearing first keeps leftovers from earlier runs out of the count.
        CacheUtils.clearCache(app)
        File(app.cacheDir, "a/b").apply { mkdirs() }.resolve("f").writeBytes(ByteArray(100))
        app.externalCacheDir!!.resolve("g").writeBytes(ByteArray(20))

        // 100 bytes in a nested internal file plus 20 bytes externally gives the string "120".
        assertEquals("120", CacheUtils.getCacheSize(app))
        CacheUtils.clearCache(app)
        assertEquals("0", CacheUtils.getCacheSize(app))
    }
}
