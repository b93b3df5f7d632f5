/*
 * Groups app-wide helpers: cache deletion and size reporting, identity values, version lookups,
 * URL building, process exit and device queries. clearCache deletes the internal cache and, when
 * external storage is mounted, the external cache, then calls clearWebViewData, which also hands a
 * WebView cache and storage purge to the current activity's UI thread. getCacheSize measures the
 * same two directories with getDirSize. getAppKey is built from getClientId, and both return an
 * empty string while ConfigCenter reports a version change.
 */
package app.common

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Environment
import android.text.TextUtils
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebStorage
import android.webkit.WebView
import androidx.core.content.ContextCompat
import app.common2.SafeExecutor
import app.common2.ViewUtils
import app.context.AppContext
import app.report.DataRepository
import com.zenbefen.android.lib_architecture.framework.ConfigCenter
import java.io.File
import java.util.Locale
import java.util.UUID
import net.rentarex.Request

internal class CacheUtils {

    companion object {

        /**
         * 清空所有缓存
         */
        fun clearCache(context: Context) {
            // deleteRecursively removes the cache directory itself as well as its contents.
            deleteRecursively(context.cacheDir)
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                deleteRecursively(context.externalCacheDir)
            }

            clearWebViewData(context)
        }

        /**
         * 清空WebView持久化缓存数据：Cache、Cookie以及Storage等
         */
        fun clearWebViewData(context: Context) {
            // Context.getDir creates each app_-prefixed directory if it is absent, so these calls
            // can create a folder only to delete it. When this runs from clearCache, the WebView
            // folder inside cacheDir is already gone.
            deleteRecursively(context.getDir("appcache", Context.MODE_PRIVATE))
            deleteRecursively(context.getDir("databases", Context.MODE_PRIVATE))
            deleteRecursively(context.getDir("webview", Context.MODE_PRIVATE))
            deleteRecursively(File(context.cacheDir.path + "/WebView"))

            // CookieSyncManager.getInstance fails unless createInstance has already run, so this
            // line must stay ahead of the sync call.
            CookieSyncManager.createInstance(context)
            val cookieManager = CookieManager.getInstance()
            cookieManager.removeAllCookie()
            CookieSyncManager.getInstance().sync()

            // clean cache of WebView
            AppContext.getInstance().currentActivity?.runOnUiThread { clearWebViewCache(context) }
        }

        /**
         * Runs on the current activity's UI thread, and is skipped when no activity is current. A
         * throwaway WebView exists only to reach clearCache(true), which also clears disk files.
         * WebStorage.deleteAllData then clears stored web data.
         */
        private fun clearWebViewCache(context: Context): Unit {
            SafeExecutor.execute {
                WebView(context).clearCache(true)
                WebStorage.getInstance().deleteAllData()
            }
        }

        /**
         * Removes at most one trailing slash from host and one leading slash from path, then joins
         * them with a single slash. For example, ("h/", "/p") and ("h", "p") both give h/p.
         */
        fun joinUrl(host: String?, path: String?): String {
            var host1 = host
            var path1 = path
            if (host != null && host.length > 0 && host[host.length - 1] == '/') {
                host1 = host.substring(0, host.length - 1)
            }

            if (path != null && path.length > 0 && path[0] == '/') {
                path1 = path.substring(1, path.length)
            }

            return host1 + '/' + path1
        }

        /**
         * Works depth-first, deleting children before their directory. The first child that fails
         * to delete stops the walk and returns false, leaving later siblings and the parent in
         * place. A plain file or a missing path goes straight to delete.
         */
        fun deleteRecursively(dir: File?): Boolean {
            if (dir != null && dir.exists() && dir.isDirectory) {
                val children = dir.list()
                for (child in children) {
                    val success = deleteRecursively(File(dir, child))
                    if (!success) {
                        return false
                    }
                }
            }
            return dir!!.delete()
        }

        /**
         * Returns "" on a version change; otherwise the key is the MD5 of client id plus package
         * name, computed once, kept in ConfigCenter.appKey and reported lowercased.
         */
        fun getAppKey(context: Context): String {
            if (ConfigCenter.isVersionChanged()) return ""
            if (ConfigCenter.appKey != null) {
                return ConfigCenter.appKey!!
            }
            // Reached only when no key is stored yet. Md5Utils.md5 already produces lowercase hex,
            // so the reported value matches the stored one.
            ConfigCenter.appKey = Md5Utils.md5(getClientId(context) + context.packageName)
            DataRepository.setAppKey(ConfigCenter.appKey?.lowercase(Locale.ROOT))
            return ConfigCenter.appKey!!
        }

        /**
         * Adds up the lengths of regular files recursively. Any exception, such as one from a null
         * file or a failed listing, ends that level's loop but keeps the sum so far. A null or
         * unreadable directory therefore counts as 0.
         */
        fun getDirSize(file: File?): Long {
            var size: Long = 0
            try {
                for (fa in file!!.listFiles()) {
                    if (fa.isDirectory) {
                        size = size + getDirSize(fa)
                    } else {
                        size = size + fa.length()
                    }
                }
            } catch (ignored: Exception) {
            }

            return size
        }

        fun getVersionCode(context: Context): String {
            var ver = ""
            try {
                ver = context.packageManager
                    .getPackageInfo(context.packageName, 0).versionCode.toString()
            } catch (ignored: Exception) {
            }

            return ver
        }

        /**
         * A null context makes the safe-call chain return null. A lookup exception leaves the
         * empty-string default in place.
         */
        fun getVersionName(context: Context?): String? {
            var ver: String? = ""
            try {
                ver = context?.packageManager
                    ?.getPackageInfo(context.packageName, 0)
                    ?.versionName
            } catch (ignored: Exception) {
            }

            return ver
        }

        /**
         * Bytes as a decimal string, counting only the directories clearCache deletes first.
         */
        fun getCacheSize(context: Context): String {
            var size: Long = 0

            size = size + getDirSize(context.cacheDir)
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                // externalCacheDir may be null; getDirSize then catches the failure and adds 0.
                size = size + getDirSize(context.externalCacheDir)
            }

            return size.toString()
        }

        /**
         * Combines two device-derived parts into a UUID string. Each part is built once, saved
         * through DataRepository under its key and read back from ConfigCenter's string cache on
         * later calls.
         */
        @SuppressLint("MissingPermission")
        fun getClientId(context: Context?): String {
            if (ConfigCenter.isVersionChanged()) return ""

            // get client info
            var clientInfo: String = ""
            var hasReadPhonePermission: Boolean =
                android.Manifest.permission.READ_PHONE_STATE.let {
                    ContextCompat.checkSelfPermission(
                        context!!.applicationContext,
                        it
                    )
                } == PackageManager.PERMISSION_GRANTED
            var clientIdentifier: String = ""

            clientInfo = ConfigCenter.getStringCache("app_client_info") ?: ""
            // With READ_PHONE_STATE, the info is a fixed prefix plus concatenated Build fields, so
            // rebuilding it on the same device gives the same text. Without the permission, the
            // prefix is followed by the current milliseconds, and only the saved copy keeps that
            // value stable.
            if (TextUtils.isEmpty(clientInfo)) {
                if (hasReadPhonePermission) {
                    clientInfo = "35" + Build.BOARD +
                            Build.BRAND + Build.CPU_ABI +
                            Build.DEVICE + Build.DISPLAY +
                            Build.HOST + Build.ID +
                            Build.MANUFACTURER + Build.MODEL +
                            Build.PRODUCT + Build.TAGS +
                            Build.TYPE + Build.USER
                } else {
                    clientInfo = "35" + System.currentTimeMillis()
                }
                DataRepository.save(
                    Request(
                        key = "app_client_info",
                        storeValue = clientInfo
                    )
                )
            }


            clientIdentifier = ConfigCenter.getStringCache("app_client_info_serial") ?: ""
            // The identifier defaults to the literal serial. With the permission it becomes
            // Build.getSerial on API 26 and above, or Build.SERIAL below that. An exception during
            // the read keeps the default, and whatever results is saved.
            if (TextUtils.isEmpty(clientIdentifier)) {
                clientIdentifier = "serial"
                if (hasReadPhonePermission) {
                    try {
                        clientIdentifier = if (Build.VERSION.SDK_INT >= 26) {
                            Build.getSerial()
                        } else {
                            Build.SERIAL
                        }
                    } catch (ignored: Exception) {
                    }

                }
                DataRepository.save(
                    Request(
                        key = "app_client_info_serial",
                        storeValue = clientIdentifier
                    )
                )
            }

            // The cached getui_cid entry is appended, so any change to it changes the id. Each
            // String.hashCode is sign-extended to Long. For example, hashes 1 and 2 give
            // 00000000-0000-0001-0000-000000000002, while a negative hash fills the upper 32 bits
            // of its half with f.
            val clientInfo1 = clientInfo + ConfigCenter.getStringCache("getui_cid")
            return UUID(clientInfo1.hashCode().toLong(), clientIdentifier.hashCode().toLong()).toString()
        }

        /**
         * Finishes the activity if one is given, then calls exitProcess 500 ms later through
         * DelayedAction, which delivers on the main thread. A null activity still schedules the
         * exit, and any exception is swallowed.
         */
        fun finishAndExit(activity: Activity?) {
            try {
                activity?.finish()
                DelayedAction().scheduleAction({ exitProcess() }, 500)
            } catch (ignored: Exception) {
            }

        }

        /**
         * 生成指定宽高的图片链接
         * @param oriUrl 图片链接
         * @param width 要生成图片的宽
         * @param height 要生成图片的高
         * @param needToDp 是否需要转为dp
         */
        fun buildImageUrl(
            oriUrl: String, width: Int? = null,
            height: Int? = null, needToDp: Boolean = true
        )
                : String {
            // A size segment is empty when its argument is null. With needToDp, the value goes
            // through ViewUtils.toDp and is truncated to Int.
            val w: String = if (width != null) {
                "/w/" + (if (needToDp) ViewUtils.toDp(width).toInt() else width)
            } else {
                ""
            }
            val h: String = if (height != null) {
                "/h/" + (if (needToDp) ViewUtils.toDp(height).toInt() else height)
            } else {
                ""
            }

            // The imageView mode depends on which sizes are given: 0 for both, 1 for width only, 2
            // for height only, and the bare URL for neither. For example, ("u", 100, null, false)
            // gives u?imageView/1/w/100.
            val url = when {
                width != null && height != null -> "$oriUrl?imageView/0$w$h"
                width != null -> "$oriUrl?imageView/1$w$h"
                height != null -> "$oriUrl?imageView/2$w$h"
                else -> oriUrl
            }
            return url
        }

        fun getDeviceModel(): String {
            return Build.MODEL
        }

        fun getSystemVersion(): String {
            return Build.VERSION.RELEASE
        }

        /**
         * 检测是否是暗黑模式
         */
        fun isDarkMode(context: Context): Boolean {
            // UI_MODE_NIGHT_UNDEFINED reaches the else branch and counts as not dark.
            return when (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                Configuration.UI_MODE_NIGHT_NO -> false
                Configuration.UI_MODE_NIGHT_YES -> true
                else -> false
            }
        }

        fun exitProcess() {
            // Ends the whole process with status 0; nothing after this call runs.
            kotlin.system.exitProcess(0)
        }
    }

}
