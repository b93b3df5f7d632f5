/*
 * Downloads an APK from a URL ending in ".apk" into the directory from ConfigCenter under a hashed
 * file name, then opens the system package installer. start() must run first, because it sets the
 * key, path, notification id and FileProvider authority that every other method reads. Progress
 * and results arrive through an observer passed to DataRepository; its callbacks update a
 * process-wide status map, the listener and an optional progress notification. When the download
 * succeeds, checkPermissionAndInstall runs: on Android O and above it may ask for the
 * unknown-sources permission and wait on a ConfigCenter LiveData before calling installApk. Once
 * the installer is launched, the status is reset to NOT_DOWNLOADED.
 */
package app.common

import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import com.zenbefen.android.lib_architecture.R
import com.zenbefen.android.lib_architecture.framework.ConfigCenter
import com.zenbefen.android.lib_architecture.framework.FileCastFunction
import com.zenbefen.android.lib_base.base.BaseApplication
import java.io.File
import app.report.DataRepository
import data.DataSource
import network.RequestType as EventType
import network.ResultObserver as ProgressObserver
import net.rentarex.ResponseSpec
import net.rentarex.Request
import app.debuglog.DebugLog
import app.common2.ColorUtils
import app.common2.ToastUtil
import vc.PermissionDialog

/**
 * APK 下载与安装管理的公共类。
 * @param activity 上下文
 * @param downloadUrl 下载链接
 * @param showNotification 是否展示通知（默认展示）
 * @param isDownloadOnly 是否仅下载（默认不仅下载）
 */
class ApkDownloadInstaller(
    private val activity: Activity,
    private val downloadUrl: String,
    private val showNotification: Boolean = true,
    private val isDownloadOnly: Boolean = false,
    private val listener: DownloadListener?
) {
    private val tag = "ApkDownloadInstaller"

    /**
     * Stays null when showNotification is false; it is set together with notificationBuilder, so
     * code that first checks the builder is initialized can rely on it.
     */
    private var notificationManager: NotificationManager? = null
    private lateinit var notificationBuilder: NotificationCompat.Builder
    private lateinit var notification: Notification
    /**
     * Taken from downloadKey.hashCode() in start(), so the same URL always reuses one notification
     * id and each notify call replaces the earlier notification.
     */
    private var notificationId: Int = 0

    /**
     * Set in start() from the hashed URL. It keys downloadStatusCache and names the file
     * "<key>.apk", so a repeated start() for the same URL finds the finished file or the in-flight
     * status.
     */
    private var downloadKey = ""
    private var authority = ""
    private val mimeType = "application/vnd.android.package-archive"
    /**
     * The full path of the downloaded file, directory plus "<key>.apk". The onError cleanup, the
     * notification tap intent and installApk all read it.
     */
    private var apkPath: String = ""

    /**
     * Shared by every instance in the process and holds DownloadStatus codes, not enum values. A
     * second installer for a URL already in progress sees DOWNLOADING and does not start again;
     * the map empties when the process ends, which is why start() checks for the file first.
     */
    companion object {
        // 用于缓存下载状态的数据
        val downloadStatusCache = androidx.collection.ArrayMap<String, Int>()
    }


    /**
     * 下载回调监听器
     */
    interface DownloadListener {
        // 已跳转到安装页面
        fun onInstallStart() {}
        // 下载失败
        fun downloadException(e: Exception? = null) {}
        // 下载中
        fun onDownloadProgress(percent: Int) {}
    }

    /**
     * APK 下载状态
     */
    enum class DownloadStatus(val code: Int) {
        /**
         * start() treats a missing map entry the same as NOT_DOWNLOADED and FAILED: all three
         * begin a fresh download.
         */
        NOT_DOWNLOADED(0),
        DOWNLOADING(1),
        FAILED(-1),
        PENDING_INSTALL(2);

        companion object
    }

    /**
     * 启动下载
     */
    fun start() {
        // Only non-blank URLs ending in ".apk" are accepted; for anything else, such as
        // "a.apk?v=2", start() returns without doing anything or calling the listener.
        val isNotEmpty = !downloadUrl.isBlank() && downloadUrl.endsWith(".apk")
        val realUrl = if (isNotEmpty) downloadUrl else null  // 先判断 isNotEmpty，再将真实链接赋值
        if (realUrl != null) {
            val downloadDir = ConfigCenter.getApkDir()
            downloadKey = ConfigCenter.hashDownloadUrl(realUrl)
            val downloadName =  downloadKey + ".apk"
            notificationId = downloadKey.hashCode()
            apkPath = "${downloadDir}/${downloadName}"
            authority = "${BaseApplication.getInstance().packageName}.fileProvider"
            val downloadFile = File(downloadDir, downloadName)
            // An existing file counts as a finished download, because onError deletes partial
            // files. Install starts without any network request.
            if (downloadFile.exists()) { // 已下载
                DebugLog.info(tag, "Apk已下载。存储地址为：$apkPath")
                downloadStatusCache[downloadKey] = DownloadStatus.PENDING_INSTALL.code
                checkPermissionAndInstall()
            } else {
                val downloadStatus = downloadStatusCache[downloadKey]
                if (downloadStatus == null || downloadStatus == DownloadStatus.NOT_DOWNLOADED.code || downloadStatus == DownloadStatus.FAILED.code) {
                    initNotification(downloadKey)
                    startDownload(realUrl, downloadDir, downloadName)
                } else if (downloadStatus == DownloadStatus.DOWNLOADING.code) {
                    DebugLog.info(tag, "Apk正在下载")
                } else if (downloadStatus == DownloadStatus.PENDING_INSTALL.code) {
                    // Reports 100% without touching the network and, unless the call is
                    // download-only, runs the install step on the UI thread, since it may show a
                    // dialog and start activities.
                    listener?.onDownloadProgress(100)
                    if (!isDownloadOnly)
                        activity.runOnUiThread {
                            // 标记为未安装，仅在这时触发安装流程
                            downloadStatusCache[downloadKey] = DownloadStatus.PENDING_INSTALL.code

                            checkPermissionAndInstall()
                        }
                }
            }
        }
    }

    /**
     * 下载 APK
     * @param url 下载地址
     * @param saveName 文件名
     * @param savePath 存储路径
     */
    private fun startDownload(url: String, savePath: String, saveName: String) {
        // 标记为正在下载
        downloadStatusCache[downloadKey] = DownloadStatus.DOWNLOADING.code

        ToastUtil.showToastRes(R.string.hmas_download_start_notification_message)

        // The saveName and savePath passed to ResponseSpec match apkPath from start(), which is
        // the file installApk later opens.
        DataRepository.load(
            Request(
                key = url,
                type = EventType.DOWNLOAD,
                returnSource = true
            ),
            ResponseSpec(
                File::class.java,
                FileCastFunction(),
                object : ProgressObserver<File> {
                    override fun onSubscribe() {
                        DebugLog.debug("ConfigCenter", "downloadWithUrl -- onSubscribe")
                    }

                    // The status must be PENDING_INSTALL before the call, because on O and above
                    // checkPermissionAndInstall only installs when it reads that status.
                    override fun onNext(file: File) {
                        DebugLog.debug("ConfigCenter", "downloadWithUrl -- onNext")

                        // 标记为未安装，仅在这时触发安装流程
                        downloadStatusCache[downloadKey] = DownloadStatus.PENDING_INSTALL.code

                        checkPermissionAndInstall()
                    }

                    override fun onError(ex: Throwable) {
                        DebugLog.debug("ConfigCenter", "downloadWithUrl -- onError： $ex")
                        // FAILED lets a later start() for the same URL retry the download.
                        downloadStatusCache[downloadKey] = DownloadStatus.FAILED.code
                        File(apkPath).delete() // 中断的下载留下的残缺文件不能当作已下载

                        listener?.downloadException()

                        // 未初始化通知时不更新通知
                        if (!::notificationBuilder.isInitialized) return

                        notificationBuilder.setContentTitle(
                            ColorUtils.getResourceString(R.string.hmas_update_error)
                        )
                        notificationBuilder.setContentText(
                            ColorUtils.getResourceString(R.string.hmas_download_failed)
                        )

                        notification = notificationBuilder.build()
                        // The non-null assertion holds because initNotification sets the manager
                        // and the builder together, and the check above returned early if the
                        // builder is missing.
                        notificationManager!!.notify(notificationId, notification)
                    }

                    override fun onComplete() {
                        DebugLog.debug("ConfigCenter", "downloadWithUrl -- onComplete")
                    }

                    override fun onProgress(progress: Int) {
                        super.onProgress(progress)

                        DebugLog.info(tag, "下载进度: $progress%")

                        listener?.onDownloadProgress(progress)
                        updateProgress(progress)
                    }
                },
                saveName = saveName,
                savePath = savePath
            ),
            DataSource.Network
        )
    }

    // region  -- 通知栏相关
    /**
     * 初始化通知
     */
    private fun initNotification(channelId: String) {
        // With notifications off, the builder is never initialized, so updateProgress and onError
        // skip every notification update.
        if (!showNotification) {
            DebugLog.info(tag, "不显示通知")
            return
        }
        DebugLog.info(tag, "初始化通知")

        notificationManager =
            activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The download key doubles as channel id and name, so each URL gets its own
            // low-importance channel; channels are required only from O.
            val notificationChannel =
                NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_LOW)
            notificationManager?.createNotificationChannel(notificationChannel)
        }

        val builder = NotificationCompat.Builder(activity, channelId).apply {
            setContentTitle(ColorUtils.getResourceString(R.string.hmas_downloading))
            setSmallIcon(R.mipmap.appicon)
            setDefaults(NotificationCompat.DEFAULT_LIGHTS)
            setPriority(NotificationCompat.PRIORITY_MAX)
            setAutoCancel(true)
            setOngoing(true)
            setContentText(ColorUtils.getResourceString(R.string.hmas_download_progress) + ' ')
            setChannelId(channelId)
            // A maximum of 100 matches the percent values that updateProgress passes in.
            setProgress(100, 0, false)
        }

        this@ApkDownloadInstaller.notificationBuilder = builder
        this@ApkDownloadInstaller.notification = builder.build()
    }

    /**
     * 更新进度
     */
    private fun updateProgress(percent: Int) {
        // 未初始化通知时不更新通知
        if (!::notificationBuilder.isInitialized) return

        notificationBuilder.setProgress(100, percent, false)
        notificationBuilder.setContentText(
            ColorUtils.getResourceString(R.string.hmas_download_progress) + " 「$percent%」"
        )
        notification = notificationBuilder.build()

        // At 100% a tap opens the installer. The intent is built the same way as in installApk:
        // from N a FileProvider content URI with a read grant, before N a plain file URI.
        if (percent == 100) {
            //点击文件跳到系统安装页面
            val intent = Intent(Intent.ACTION_VIEW)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setDataAndType(
                    FileProvider.getUriForFile(activity, authority, File(apkPath)),
                    mimeType
                )
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            } else {
                val uri = Uri.parse("file://${File(apkPath)}")
                intent.setDataAndType(uri, mimeType)
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            notification.contentIntent = PendingIntent.getActivity(
                activity, 0, intent,
                PendingIntent.FLAG_IMMUTABLE
            )
        }
        notificationManager?.notify(notificationId, notification)
    }
    // endregion

    /**
     * 检查权限并安装 APK
     */
    private fun checkPermissionAndInstall() {
        // A download-only call stops here and leaves the status at PENDING_INSTALL.
        if (isDownloadOnly) {
            DebugLog.info(tag, "仅下载")
            return
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 安卓o以上
            val hasInstallPermission: Boolean =
                activity.packageManager.canRequestPackageInstalls() // 有安装权限
            val downloadStatus = downloadStatusCache[downloadKey]
            if (hasInstallPermission) { // 有安装权限
                DebugLog.info(tag, "有安装权限 downloadStatus: $downloadStatus")
                // Installing only while the status is PENDING_INSTALL, then resetting it, keeps a
                // repeated call from opening the installer twice.
                if (downloadStatus != null && downloadStatus == DownloadStatus.PENDING_INSTALL.code) {
                    installApk()

                    downloadStatusCache[downloadKey] = DownloadStatus.NOT_DOWNLOADED.code
                }
            } else {
                DebugLog.info(tag, "申请安装权限")

                val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
                    data = Uri.parse("package:${activity.packageName}")
                }

                // The observer ignores null, so resetting the value first makes only the next
                // non-null result count.
                ConfigCenter.getInstallPermissionGranted().value = null // 上次申请的结果不算：只等这次设置页返回的结果
                // observeForever is not tied to a lifecycle. The observer removes itself after the
                // first non-null value, whether the permission was granted or denied.
                ConfigCenter.getInstallPermissionGranted().observeForever(object : Observer<Boolean> {
                    override fun onChanged(granted: Boolean?) {
                        if (granted == null) return
                        // A grant installs without checking the status map; a denial only removes
                        // the observer.
                        if (granted == true) {
                            installApk()

                            downloadStatusCache[downloadKey] = DownloadStatus.NOT_DOWNLOADED.code
                        }

                        ConfigCenter.getInstallPermissionGranted().removeObserver(this)
                    }
                })

                PermissionDialog.show(
                    activity,
                    ColorUtils.getResourceString(com.zenbefen.android.lib_base.R.string.hmas_permission_apply),
                    ColorUtils.getResourceString(com.zenbefen.android.lib_base.R.string.hmas_apply_install_permissions_tip),
                    ColorUtils.getResourceString(com.zenbefen.android.lib_base.R.string.hmas_settings),
                    ColorUtils.getResourceString(com.zenbefen.android.lib_base.R.string.hmas_cancel),
                    3f,
                    "",
                    object : PermissionDialog.Listener {
                        override fun onCancel() {
                            ToastUtil.showToastRes(R.string.hmas_no_permission_to_install)
                        }

                        // The observer above acts only once the settings screen's result is
                        // written to getInstallPermissionGranted.
                        override fun onConfirm() {
                            // 10008：申请安装权限的请求码
                            activity.startActivityForResult(intent, 10008)
                        }
                    }
                )
            }
        } else {
            // Below O there is no install-permission check, so the installer opens right away.
            DebugLog.info(tag, "开始安装")
            installApk()

            downloadStatusCache[downloadKey] = DownloadStatus.NOT_DOWNLOADED.code
        }
    }

    /**
     * 安装 APK
     */
    private fun installApk() {
        val file = File(apkPath)
        // A missing file only logs an error; the listener gets no callback.
        if (!file.exists()) {
            DebugLog.error(tag, "Apk文件不存在")
            return
        }

        DebugLog.info(tag, "跳转到安装 APK 的页面")

        val intent = Intent(Intent.ACTION_VIEW)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val contentUri = FileProvider.getUriForFile(activity, authority, file)
            intent.setDataAndType(contentUri, mimeType)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } else {
            intent.setDataAndType(Uri.parse("file://$file"), mimeType)
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.startActivity(intent)

        // Fires once the installer screen is launched, not when installation finishes.
        listener?.onInstallStart()
    }

}
