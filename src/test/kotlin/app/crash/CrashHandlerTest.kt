/*
 * Checks under Robolectric that the crash handler installed at startup writes a log file to the
 * external cache, rethrows the same throwable, and does not cut off a default handler that was
 * registered before init.
 */
package app.crash

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowEnvironment
import android.os.Environment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CrashHandlerTest {
    @Test
    fun uncaughtExceptionWritesCrashLog() {
        val app = RuntimeEnvironment.getApplication()
        // The Application started the handler.
        assertSame(CrashHandler.instance, Thread.getDefaultUncaughtExceptionHandler())
        // External storage is marked mounted so the handler has a place to write, and the log is
        // then looked for under externalCacheDir.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val crash = IllegalStateException("boom")
        // runCatching captures whatever uncaughtException throws, so the next assertion proves the
        // very same exception object is passed on.
        val rethrown = runCatching { CrashHandler.instance.uncaughtException(Thread.currentThread(), crash) }
        assertSame(crash, rethrown.exceptionOrNull())

        val logs = File(app.externalCacheDir, "crashLog").listFiles().orEmpty()
        assertEquals(1, logs.size)
        // Exactly one file per crash, named crash-, then a date and a time to the second, then
        // .log; its text holds the exception line and the app's versionName.
        assertTrue(logs[0].name.matches(Regex("crash-\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}\\.log")))
        val text = logs[0].readText()
        assertTrue(text.contains("IllegalStateException: boom"))
        assertTrue(text.contains("versionName="))
    }

    @Test
    fun aCrashOnAThreadReachesTheHandlerSetBeforeInit() {
        val before = Thread.getDefaultUncaughtExceptionHandler()
        val seen = mutableListOf<Throwable>()
        // This lambda only records the throwable, so the dying thread is observed without ending
        // the test process.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> seen.add(e) }
        CrashHandler().init(RuntimeEnvironment.getApplication())
        val crash = IllegalStateException("boom")
        Thread { throw crash }.apply { start(); join() }
        // The earlier default handler is put back so that later tests in the same process see the
        // handler the application installed.
        Thread.setDefaultUncaughtExceptionHandler(before)
        assertEquals(listOf(crash), seen)
    }
}
