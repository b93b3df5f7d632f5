/*
 * Records uncaught exceptions to a log file and then passes them on. init stores the context and
 * installs the shared instance as the default handler for every thread, keeping the handler that
 * was there before. On a crash, uncaughtException fills deviceInfo from the package info and Build
 * fields, then saveCrashLog writes those entries and the stack trace under the external cache
 * directory. The exception then goes to the earlier handler. init must run before any crash,
 * because context is lateinit and is read while collecting and saving.
 */
package app.crash

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.os.Looper
import android.text.TextUtils
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.PrintWriter
import java.io.StringWriter
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class CrashHandler : Thread.UncaughtExceptionHandler {
    /**
     * Single background thread on which uncaughtException starts a looper; that thread then stays
     * inside Looper.loop.
     */
    val executor: ExecutorService = Executors.newSingleThreadExecutor()
    lateinit var context: Context
    val deviceInfo: MutableMap<String, String> = HashMap()
    /**
     * Log file names have one-second resolution, so a second crash in the same second reuses the
     * name and overwrites the earlier file.
     */
    val dateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    /**
     * Handler that was the default before init, or null if there was none.
     */
    private var defaultHandler: Thread.UncaughtExceptionHandler? = null

    /**
     * 获取设备信息
     */
    fun collectDeviceInfo() {
        val pm = context.packageManager
        // Any exception here ends collection silently, keeping the entries already stored.
        try {
            val pi = pm.getPackageInfo(context.packageName, PackageManager.GET_ACTIVITIES)
            if (pi != null) {
                // Falls back to a fixed placeholder text when the package has no version name.
                val versionName = if (TextUtils.isEmpty(pi.versionName)) "未设置版本名称" else pi.versionName!!
                val versionCode = pi.versionCode.toString() + ""
                deviceInfo["versionName"] = versionName
                deviceInfo["versionCode"] = versionCode
            }

            // Reads every public static field of Build by reflection; field[null] works because
            // the fields are static, giving entries keyed by field name, such as MODEL, and
            // repeated calls overwrite the same keys.
            val fields = Build::class.java.fields
            if (fields != null && fields.isNotEmpty()) {
                for (field in fields) {
                    field.isAccessible = true
                    val name = field.name
                    val value = field[null]?.toString() ?: ""
                    deviceInfo[name] = value
                }
            }
        } catch (e: Exception) {
        }

    }

    fun init(context: Context) {
        this.context = context
        // Skipping itself keeps a second init from storing this handler as its own fallback, which
        // would make uncaughtException call itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() !== this) defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    /**
     * 保存日志
     */
    fun saveCrashLog(ex: Throwable) {
        //设备信息
        val tempSb = StringBuffer()
        // Entries come out in HashMap order, one key=value line each, before the begin marker.
        for (key in deviceInfo.keys) {
            tempSb.append(key + "=" + deviceInfo[key] + "\n")
        }
        tempSb.append("\n------------Crash Log Begin--------------\n")

        //错误信息
        val writer = StringWriter()
        val printWriter = PrintWriter(writer)
        ex.printStackTrace(printWriter)
        printWriter.close()
        val exStr = writer.toString()
        tempSb.append(exStr)
            .append("\n------------Crash Log End--------------\n")

        //保存日志
        val crashLog = "crash-" + dateFormat.format(Date()) + ".log"
        // Nothing is written unless external storage is mounted; write errors are swallowed, so a
        // failed save still lets the crash reach the earlier handler.
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            val path = context.externalCacheDir.toString() + File.separator + "crashLog"
            val fileDir = File(path)
            if (!fileDir.exists()) {
                fileDir.mkdirs()
            }

            var os: FileOutputStream? = null
            try {
                os = FileOutputStream(File(path, crashLog))
                os!!.write(tempSb.toString().toByteArray(Charsets.UTF_8))
                os!!.flush()
            } catch (e: FileNotFoundException) {
            } catch (e: IOException) {
            } finally {
                if (os != null) {
                    try {
                        os!!.close()
                    } catch (e: IOException) {
                    }

                }
            }
        }
    }

    /**
     * The crash is saved on the crashing thread and then handed to the handler that was in place
     * before init (on Android it ends the process); without one it is rethrown.
     */
    override fun uncaughtException(t: Thread, e: Throwable) {
        // Looper setup runs asynchronously on the executor thread, so the log below is written on
        // the crashing thread without waiting for it.
        executor.execute { runLooper() }

        collectDeviceInfo()
        saveCrashLog(e)

        // With no earlier handler, the exception is rethrown from here.
        defaultHandler?.uncaughtException(t, e) ?: throw e
    }

    /**
     * The shared instance is created on first access to instance.
     */
    object InstanceHolder {
        @SuppressLint("StaticFieldLeak")
        val crashHandler = CrashHandler()
    }

    companion object {

        private fun runLooper() {
            Looper.prepare()
            Looper.loop()
        }

        val instance: CrashHandler
            get() = InstanceHolder.crashHandler
    }
}
