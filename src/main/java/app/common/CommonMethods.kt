/*
 * Gathers the app's native helpers in one companion object: runtime permissions, picking and
 * capturing images and video, sharing, calendar events, location, config and preference reads,
 * cache handling, the version-update dialog, and map and page navigation. Most suspend entry
 * points wrap a one-shot library callback in suspendCoroutine and resume with a JSON string, an
 * empty string or a Boolean. The permission flows follow one pattern: PermissionHelper checks the
 * grant, PermissionUtils shows an AlertDialog whose buttons call ShouldRequest.start, and a
 * permanent denial shows a toast and opens the app's settings page. Shared state is read from
 * ConfigCenter's main JSON model and config cache and from PreferenceStore keys; loadConfigJson
 * also writes into that config cache.
 */
package app.common

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.text.TextUtils.isEmpty
import android.util.Base64
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.LifecycleOwner
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.PermissionUtils.OnExplainListener.ShouldRequest
import com.blankj.utilcode.util.UtilsTransActivity
import com.bumptech.glide.Glide
import com.google.gson.JsonObject
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.zenbefen.android.lib_architecture.R
import com.zenbefen.android.lib_architecture.databinding.DialogVersionUpdateBinding
import com.zenbefen.android.lib_architecture.databinding.setStateType
import com.zenbefen.android.lib_architecture.framework.ConfigCenter
import com.zenbefen.android.lib_architecture.framework.DownloadFileFunction
import com.zenbefen.android.lib_architecture.model.Api
import com.zenbefen.android.lib_architecture.model.BasicInfo
import com.zenbefen.android.lib_architecture.model.DeviceInfo
import com.zenbefen.android.lib_architecture.model.MainJsonModel
import com.zenbefen.android.lib_architecture.model.PayRequest
import com.zenbefen.android.lib_architecture.model.ShareModel
import com.zenbefen.android.lib_architecture.model.TaskTriggerModel
import com.zenbefen.android.lib_architecture.model.VersionResult
import com.zenbefen.android.lib_architecture.model.VersionUpdateBean
import com.zenbefen.android.lib_base.base.BaseApplication
import com.zenbefen.android.lib_base.R as BaseR
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.api.ApiClient
import app.binding.BindingAdapters
import app.callback.CallbackRegistry as EventChannel
import app.calendar.CalendarEvent
import app.calendar.CalendarHelper
import app.common.ValueConverter.getInt as toInt
import app.common2.ColorUtils as ResUtils
import app.common2.ColorUtils as StringUtils
import app.common2.DisplayUtils
import app.common2.GsonUtil
import app.common2.ImageSaver
import app.common2.SafeExecutor
import app.common2.ToastUtil
import app.debuglog.DebugLog
import app.download.DownloadObserver
import app.event.EventUtils
import app.engine.PictureEngine
import app.image.ImageFetcher
import app.location.LocationProvider
import app.transition.PageTransition
import app.permission.PermissionRequester
import app.route.RouteUtils
import app.router.PushRouter
import app.service.LocationInfo
import app.share.ShareContentType
import app.share.ShareManager
import app.share.ShareType
import app.statistics.StatisticsManager
import app.storage.BitmapUtils
import app.prefs.PreferenceStore
import app.url.UrlUtils
import app.context.AppContext
import app.report.DataRepository
import data.DataSource
import net.rentarex.ResponseSpec
import net.rentarex.Request
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import pay.PayManager
import permission.PermissionHelper
import app.report.DataRepository as StoreEventReporter
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.concurrent.thread
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.internal.Ref
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * 公共方法集合
 */
class CommonMethods {
    /**
     * Every helper sits in the companion, so callers use CommonMethods.name without an instance.
     * The private classes declared after the companion (LocationJsonCallback, ImagePickCallback,
     * ImageDownloadObserver, BooleanResultCallback) are still reachable from here because they are
     * nested in the same enclosing class.
     */
    companion object {
        /**
         * Log tag for most DebugLog calls in the companion. Some permission callbacks log under
         * the literal "CommonMethods", and ImageDownloadObserver logs under "ConfigCenter".
         */
        private const val TAG = "CommonMethods"

        /**
         * A no-op callback that accepts any value, including null, and does nothing with it.
         */
        val emptyCallback: (Any?) -> Unit = {}

        /**
         * Wraps permissionResult in a new lambda that passes the Boolean through unchanged, so
         * calling the returned function is the same as calling permissionResult directly.
         */
        fun forwardPermissionResult(permissionResult: (Boolean) -> Unit): (Boolean) -> Unit =
            { permissionResult(it) }

        /** Requests calendar access once the explanation dialog is confirmed. */
        fun calendarPermissionCallback(permissionResult: (Boolean) -> Unit = {}): PermissionHelper.Callback =
            object : PermissionHelper.Callback {
                // Runs only after the user confirms the explanation shown by
                // PermissionRequester.request. It then asks PermissionUtils for the "CALENDAR"
                // group and reports only isAllGranted; the granted, denied and denied-forever
                // lists are dropped.
                override fun confirm() {
                    PermissionUtils.permission("CALENDAR")
                        .callback { isAllGranted, granted, deniedForever, denied ->
                            permissionResult(isAllGranted)
                        }
                        .request()
                }

                // Declining the explanation reports false without asking the system for anything.
                override fun cancel() {
                    permissionResult(false)
                }
            }

        /** Reports the recorded file as JSON, or an error text when nothing was recorded. */
        fun recordCallback(result: (String) -> Unit): AudioRecorder.RecordCallback =
            object : AudioRecorder.RecordCallback {
                override fun onComplete(path: String?) {
                    if (path == null) {
                        // The payload here is plain text, not JSON, so a caller that parses the
                        // result has to check this case first.
                        result("error:\u8bf7\u5148\u5f55\u97f3")
                        return
                    }
                    // Success payload keys are audioDuration, audioData and localPath. The
                    // duration comes from the AudioRecorder instance obtained for the application
                    // context, not from the path argument.
                    val map = HashMap<String, Any?>()
                    map["audioDuration"] = AudioRecorder.getInstance(BaseApplication.getAppContext()).recordDuration()
                    // The whole file is base64-encoded in memory by fileToBase64. If the file
                    // cannot be read, audioData is an empty string while localPath still carries
                    // the path.
                    map["audioData"] = fileToBase64(path)
                    map["localPath"] = path
                    result(GsonUtil.toJson(map))
                }

                // Starting a recording reports nothing; only onComplete produces a result.
                override fun onStart() {}
            }

        /**
         * Logs every result, but shows a centered toast with the template notice only for
         * error_code 0 or 200. For example, error_code 500 is logged and nothing is shown to the
         * user.
         */
        fun taskTriggerResultHandler(): (TaskTriggerModel) -> Unit = { result ->
            DebugLog.info(TAG, result.toString())
            if (result.error_code == 0 || result.error_code == 200) {
                ToastUtil.showToastWithGravity(result.result.template.template_notice, Gravity.CENTER)
            }
        }

        /**
         * A failed task trigger is only logged; the user sees nothing and no retry is made.
         */
        fun taskTriggerErrorHandler(): (Throwable) -> Unit = { throwable ->
            DebugLog.error(TAG, "share taskTrigger failed !!! " + throwable.message)
        }

        /** Shows the update dialog when the server reports a new version. */
        fun versionUpdateHandler(activity: Activity, updateResult: (Boolean) -> Unit): (VersionUpdateBean) -> Unit =
            { newVersion ->
                DebugLog.info(TAG, "checkoutVersionUpdate - onNext")
                val hasUpdate = if (newVersion.error_code == 200 && newVersion.result?.is_update == "1") {
                    // The dialog is built before updateResult(true) runs. updateResult still
                    // reports true even when showVersionUpdateDialog skips show() because the
                    // activity is finishing.
                    showVersionUpdateDialog(activity, newVersion.result)
                    true
                } else {
                    // Any error_code other than 200, a null result, or an is_update value other
                    // than "1" reports false and shows no dialog.
                    false
                }
                updateResult(hasUpdate)
            }

        /**
         * Logs the failure message, then forwards the same Throwable. The default onError does
         * nothing, so with no argument the error is only logged.
         */
        fun versionUpdateErrorHandler(onError: (Throwable) -> Unit = {}): (Throwable) -> Unit = {
            DebugLog.info(TAG, "checkoutVersionUpdate - onError: " + it.message)
            onError(it)
        }

        /**
         * Confirming the explanation launches openImageGallery in GlobalScope. The JSON string it
         * returns is dropped inside that coroutine, so it never reaches the code that asked for
         * permission.
         */
        fun chooseImagePermissionCallback(count: Int): PermissionHelper.Callback =
            object : PermissionHelper.Callback {
                override fun confirm() {
                    GlobalScope.launch {
                        openImageGallery(count)
                    }
                }

                override fun cancel() {}
            }

        /**
         * Resumes with imagesToJson(result) on a pick, or with "" on cancel. A Continuation may be
         * resumed only once, so each listener instance serves a single picker session.
         */
        fun imageSelectionListener(continuation: Continuation<String>): OnResultCallbackListener<LocalMedia> =
            object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: ArrayList<LocalMedia>?) {
                    continuation.resume(imagesToJson(result))
                }

                override fun onCancel() {
                    continuation.resume("")
                }
            }

        /**
         * Produces the same output as imageSelectionListener. capturePhoto uses it for the camera
         * path.
         */
        fun imageCaptureListener(continuation: Continuation<String>): OnResultCallbackListener<LocalMedia> =
            object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: ArrayList<LocalMedia>?) {
                    continuation.resume(imagesToJson(result))
                }

                override fun onCancel() {
                    continuation.resume("")
                }
            }

        /** Builds a JSON array describing the picked images; empty text when none could be added. */
        private fun imagesToJson(result: ArrayList<LocalMedia>?): String {
            // Collects one JSONObject per LocalMedia entry. A null result list leaves the array
            // empty.
            val resultArr = JSONArray()
            result?.forEach { media ->
                val jsonObject = JSONObject()
                try {
                    // A null media entry still adds an object: every field becomes "" and the size
                    // becomes "0".
                    jsonObject.put("filePath", media?.realPath ?: "")
                    jsonObject.put("name", media?.fileName ?: "")
                    // The size is sent as text; a 2048-byte file gives "2048".
                    jsonObject.put("size", (media?.size ?: 0L).toString())
                    jsonObject.put("type", media?.mimeType ?: "")
                    // imageData is the base64 image from ImageSaver.encodeImage, taken only for a
                    // non-blank realPath. A null encoding becomes "".
                    val imageData = if (media != null) {
                        (if (media.realPath.isNotBlank()) ImageSaver.encodeImage(media.realPath) else "") ?: ""
                    } else {
                        ""
                    }
                    jsonObject.put("imageData", imageData)
                    // The object is added only after all five puts succeed, so an entry that
                    // throws JSONException midway is left out completely.
                    resultArr.put(jsonObject)
                } catch (e: JSONException) {
                    // entries that fail to serialize are skipped
                }
            }
            // An empty array gives "" rather than "[]". A caller therefore sees the same value for
            // a cancel, an empty pick, or a pick where every entry failed.
            return if (resultArr.length() != 0) resultArr.toString() else ""
        }

        /**
         * Video entries carry only size and videoData (from ImageSaver.encodeVideo). Unlike image
         * entries, they have no path, name or type.
         */
        fun videoSelectionListener(continuation: Continuation<String>): OnResultCallbackListener<LocalMedia> =
            object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: ArrayList<LocalMedia>?) {
                    val resultArr = JSONArray()
                    result?.forEach { media ->
                        val jsonObject = JSONObject()
                        try {
                            jsonObject.put("size", (media?.size ?: 0L).toString())
                            // A null entry passes "" to encodeVideo.
                            jsonObject.put("videoData", ImageSaver.encodeVideo(media?.realPath ?: ""))
                            resultArr.put(jsonObject)
                        } catch (e: JSONException) {
                            // entries that fail to serialize are skipped
                        }
                    }
                    // An empty array resumes with "", the same value onCancel sends.
                    continuation.resume(if (resultArr.length() != 0) resultArr.toString() else "")
                }

                override fun onCancel() {
                    continuation.resume("")
                }
            }

        /**
         * Confirming opens the video gallery in GlobalScope; the returned JSON is dropped there.
         * Cancelling does nothing.
         */
        fun chooseVideoPermissionCallback(): PermissionHelper.Callback =
            object : PermissionHelper.Callback {
                override fun confirm() {
                    GlobalScope.launch {
                        openVideoGallery()
                    }
                }

                override fun cancel() {}
            }

        /**
         * Builds the same size and videoData array as videoSelectionListener and resumes the
         * continuation once.
         */
        fun videoCaptureListener(continuation: Continuation<String>): OnResultCallbackListener<LocalMedia> =
            object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: ArrayList<LocalMedia>?) {
                    val resultArr = JSONArray()
                    result?.forEach { media ->
                        val jsonObject = JSONObject()
                        try {
                            jsonObject.put("size", (media?.size ?: 0L).toString())
                            jsonObject.put("videoData", ImageSaver.encodeVideo(media?.realPath ?: ""))
                            resultArr.put(jsonObject)
                        } catch (e: JSONException) {
                            // entries that fail to serialize are skipped
                        }
                    }
                    continuation.resume(if (resultArr.length() != 0) resultArr.toString() else "")
                }

                override fun onCancel() {
                    continuation.resume("")
                }
            }

        /**
         * runBlocking holds the calling thread until StoreEventReporter returns the value stored
         * under "hmas_savedCurrentLanguage", or defaultLanguage. This store and key differ from
         * getSavedLanguage, which reads "flutter.hmas_savedCurrentLanguage" from PreferenceStore.
         */
        fun getCurrentCommonLanguageSign(defaultLanguage: String): String? {
            val currentSaveLanguage = runBlocking {
                StoreEventReporter.get("hmas_savedCurrentLanguage", String::class.java, defaultLanguage)
            }
            return currentSaveLanguage
        }

        /**
         * A dialog-button listener that continues a PermissionUtils request by calling
         * start(true).
         */
        fun rationaleConfirmListener(shouldRequest: ShouldRequest): DialogInterface.OnClickListener =
            DialogInterface.OnClickListener { _, _ -> shouldRequest.start(true) }

        /**
         * A dialog-button listener that ends a PermissionUtils request by calling start(false).
         */
        fun rationaleCancelListener(shouldRequest: ShouldRequest): DialogInterface.OnClickListener =
            DialogInterface.OnClickListener { _, _ -> shouldRequest.start(false) }

        // --------------------------------------------------------------
        // 图片
        // --------------------------------------------------------------

        /**
         * 从URL下载图片，然后保存到相册，强制刷新相册图片
         */
        fun download2Gallery(
            context: Context,
            url: String,
            callback: (Boolean) -> Unit
        ) {
            // A mutable holder shared with ImageDownloadObserver, which stores the decoded bitmap
            // in element. It starts as null.
            val bitmap = Ref.ObjectRef<Bitmap?>()
            bitmap.element = null

            // Saves with refreshGallery = true. callback is called only from the observer's
            // onNext; a download error reaches onError, which only logs, so callback never fires
            // in that case.
            RxDownload.getInstance(context)
                .download(url)
                .subscribe(
                    ImageDownloadObserver(
                        bitmap,
                        callback,
                        context,
                        true
                    )
                )
        }

        /**
         * 从URL下载图片，然后保存到相册，不刷新相册图片
         */
        fun download2GalleryNoRefresh(
            context: Context,
            url: String,
            callback: (Boolean) -> Unit
        ) {
            val bitmap = Ref.ObjectRef<Bitmap?>()
            bitmap.element = null

            // Same flow as download2Gallery, but passes refreshGallery = false to
            // ImageSaver.saveToGallery.
            RxDownload.getInstance(context)
                .download(url)
                .subscribe(
                    ImageDownloadObserver(
                        bitmap,
                        callback,
                        context,
                        false
                    )
                )
        }

        // --------------------------------------------------------------
        // 权限
        // --------------------------------------------------------------
        private class LocationRationaleDialog : PermissionUtils.OnExplainListener {
            /**
             * Explains why location is needed. Agree continues the system request with
             * start(true); Cancel calls start(false), which ends the request.
             */
            override fun explain(
                activity: UtilsTransActivity,
                list: MutableList<String>,
                shouldRequest: ShouldRequest
            ) {
                AlertDialog.Builder(activity)
                    .setTitle(ResUtils.getResourceString(R.string.hmas_permission_apply))
                    .setMessage(ResUtils.getResourceString(R.string.hmas_location_permissions_are_required_to_obtain_location_information))
                    .setPositiveButton(
                        (ResUtils.getResourceString(R.string.hmas_agree)),
                        { _, _ -> shouldRequest.start(true) })
                    .setNegativeButton((ResUtils.getResourceString(R.string.hmas_cancel)),
                        { _, _ -> shouldRequest.start(false) })
                    .show()
            }
        }
        /**
         * Turns the PermissionUtils result into a single resume of the suspended
         * requestLocationPermissions call. The permissions array is used only to build the denial
         * toast text.
         */
        private class LocationPermissionCallback(
            private val continuation: Continuation<Boolean>,
            private val activity: Activity,
            private val permissions: Array<String>
        ) : PermissionUtils.SingleCallback {
            override fun callback(
                allGranted: Boolean,
                grantedList: MutableList<String>,
                deniedForeverList: MutableList<String>,
                deniedList: MutableList<String>
            ) {
                // true requires every requested permission, so granting coarse location without
                // fine location still resumes with false.
                if (allGranted) {
                    continuation.resume(true)
                } else {
                    // On a permanent denial, a toast built from the same permission array explains
                    // the settings step before PermissionUtils.launchAppDetailsSettings() runs; the result is still false.
                    if (deniedForeverList.isNotEmpty()) {
                        DebugLog.info("CommonMethods", "前往系统设置")
                        ToastUtil.showToast(
                            PermissionRequester.getDeniedTip(
                                activity,
                                permissions
                            )
                        )
                        PermissionUtils.launchAppDetailsSettings()
                        continuation.resume(false)
                    } else {
                        continuation.resume(false)
                    }
                }
            }
        }
        /**
         * getDeniedPermissions(true, …) is checked first; when it returns nothing, the function
         * returns true at once without any dialog or system prompt.
         */
        suspend fun requestLocationPermissions(activity: Activity): Boolean {
            val permissions = arrayOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            val needsRequest = PermissionHelper.getDeniedPermissions(
                true,
                *permissions
            )
            if (needsRequest.isEmpty()) return true

            // Suspends until LocationPermissionCallback resumes. The explanation dialog appears
            // only when PermissionUtils calls explain for the denied permissions.
            return suspendCoroutine { continuation ->
                PermissionUtils.permission(
                    *permissions
                )
                    .explain(LocationRationaleDialog())
                    .callback(
                        LocationPermissionCallback(
                            continuation,
                            activity,
                            permissions
                        )
                    )
                    .request()
            }
        }

        /**
         * The storage counterpart of LocationRationaleDialog, using the read/write explanation
         * text.
         */
        private class StorageRationaleDialog : PermissionUtils.OnExplainListener {
            override fun explain(
                activity: UtilsTransActivity,
                list: MutableList<String>,
                shouldRequest: ShouldRequest
            ) {
                AlertDialog.Builder(activity)
                    .setTitle(ResUtils.getResourceString(R.string.hmas_permission_apply))
                    .setMessage(ResUtils.getResourceString(R.string.hmas_apply_read_write_permissions_tip))
                    .setPositiveButton(
                        (ResUtils.getResourceString(R.string.hmas_agree)),
                        { _, _ -> shouldRequest.start(true) })
                    .setNegativeButton((ResUtils.getResourceString(R.string.hmas_cancel)),
                        { _, _ -> shouldRequest.start(false) })
                    .show()
            }
        }
        /**
         * Resumes requestStoragePermissions once: true only when both storage permissions are
         * granted. A permanent denial also shows the toast and opens the settings page before
         * resuming with false.
         */
        private class StorageGrantCallback(
            private val continuation: Continuation<Boolean>,
            private val activity: Activity,
            private val permissions: Array<String>
        ) : PermissionUtils.SingleCallback {
            override fun callback(
                allGranted: Boolean,
                grantedList: MutableList<String>,
                deniedForeverList: MutableList<String>,
                deniedList: MutableList<String>
            ) {
                if (allGranted) {
                    continuation.resume(true)
                } else {
                    if (deniedForeverList.isNotEmpty()) {
                        DebugLog.info("CommonMethods", "前往系统设置")
                        ToastUtil.showToast(
                            PermissionRequester.getDeniedTip(
                                activity,
                                permissions
                            )
                        )
                        PermissionUtils.launchAppDetailsSettings()
                        continuation.resume(false)
                    } else {
                        continuation.resume(false)
                    }
                }
            }
        }
        suspend fun requestStoragePermissions(activity: Activity): Boolean {
            val writePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE
            val readPermission = Manifest.permission.READ_EXTERNAL_STORAGE
            // Both WRITE_EXTERNAL_STORAGE and READ_EXTERNAL_STORAGE are checked. If neither needs
            // a request, the function returns true without prompting.
            val needsRequest = PermissionHelper.getDeniedPermissions(
                true,
                writePermission,
                readPermission
            )
            if (needsRequest.isEmpty()) {
                return true
            }

            // The same array of the two permissions is passed to StorageGrantCallback, so the
            // denial toast names exactly what was requested.
            return suspendCoroutine { continuation ->
                PermissionUtils.permission(
                    writePermission,
                    readPermission
                )
                    .explain(StorageRationaleDialog())
                    .callback(
                        StorageGrantCallback(
                            continuation,
                            activity,
                            arrayOf(writePermission, readPermission)
                        )
                    )
                    .request()
            }
        }

        // --------------------------------------------------------------
        // 分享
        // --------------------------------------------------------------
        fun shareWithParams(
            activity: Activity,
            params: Map<String, String>,
            onError: (Throwable) -> Unit,
            onDone: () -> Unit
        ) {
            // ShareParamsBuilder runs synchronously on the calling thread, decoding files and
            // possibly waiting on Glide, then hands the model to ShareStartAction. Exceptions
            // thrown while building reach the caller directly, not onError.
            ShareParamsBuilder(
                params,
                activity,
                ShareStartAction(activity, onError, onDone)
            ).invoke()
        }

        /**
         * Runs ShareManager.share. An exception thrown synchronously by share goes to onError; a
         * success callback runs ShareResultCallback with true.
         */
        private class ShareStartAction(
            private val activity: Activity,
            private val onError: (Throwable) -> Unit,
            private val onDone: () -> Unit
        ) : (ShareModel) -> Unit {
            override fun invoke(shareModel: ShareModel) {
                try {
                    ShareManager.share(activity, shareModel, { ShareResultCallback(onDone)(true) }, onError)
                } catch (e: Throwable) {
                    onError(e)
                }
            }
        }
        private class ShareResultCallback(
            private val onDone: () -> Unit
        ) : (Boolean) -> Unit {
            /**
             * success is ignored: triggerShareTask and onDone run for every result, including a
             * failed or cancelled share.
             */
            override fun invoke(success: Boolean) {
                // triggerShareTask runs before onDone. It returns early when there is no stored
                // token, so onDone still runs for logged-out users.
                triggerShareTask()

                onDone()
            }
        }
        /**
         * Builds a ShareModel from string parameters. It fills title, description, link and type,
         * then picks the image and thumbnail along one of three paths: the configured fixed card
         * image, a local absolute path, or the URL according to shareImageType.
         */
        private class ShareParamsBuilder(
            private val params: Map<String, String>,
            private val activity: Activity,
            private val onBuilt: (ShareModel) -> Unit
        ) : () -> Unit {
            override fun invoke() {
                val shareModel = ShareModel()
                // contentType is parsed from the "contentType" parameter; its value decides below
                // whether the fixed card image is used.
                val contentType = ShareContentType.parse(params["contentType"])
                shareModel.contentType = contentType


                // content layout
                params["shareTitle"]?.let { shareModel.title = it }
                // Each text field is set only when its key is present; missing keys keep the
                // ShareModel defaults.
                params["shareBrief"]?.let { shareModel.description = it }
                params["shareLink"]?.let { shareModel.shareUrl = it }
                params["shareImageURL"]?.let { shareModel.shareImageURL = it }

                // share type
                val shareType = ShareType.parse(params["shareType"])
                shareModel.shareType = shareType
                // brand is derived from the parsed shareType. The !! throws NullPointerException
                // if shareType is null at this point.
                shareModel.brand = ShareType.brandOf(shareModel.shareType!!)


                //分享w卡片图片
                var shareCardImage = ""
                // Reads basicProperty.shareFixedImage from the main config. The takeIf check makes
                // a missing key give null instead of calling get on an absent member.
                val property = ConfigCenter.getMainJsonModel()?.basicProperty
                    ?.takeIf { it.has("shareFixedImage") }
                    ?.get("shareFixedImage")?.asString
                if (!property.isNullOrEmpty()) shareCardImage = property
                // A configured card image replaces the shared picture for every content type
                // except ShareContentType.Image; image shares go to the else branch.
                if (shareCardImage.isNotEmpty() && shareModel.contentType != ShareContentType.Image) {
                    // With resource path "/data/res" and card "card.png", this gives
                    // "/data/res/images/global/card.png". A null or empty resource path gives "",
                    // which switches the lookup to assets/global.
                    val path = ConfigCenter.getResourcePath()?.takeIf { it.isNotEmpty() }?.let {
                        ConfigCenter.getResourcePath() + File.separator + "images" + File.separator + "global" + File.separator + shareCardImage
                    } ?: ""

                    val bitmap = if (path.isEmpty()) {
                        getGlobalAssetBitmap(shareCardImage)
                    } else {
                        BitmapFactory.decodeFile(path)
                    }
                    // If decoding from the file or from the assets fails, the app icon from mipmap
                    // is used for both the image and the thumbnail.
                    val shareBitmap = bitmap ?: BitmapFactory.decodeResource(
                        activity.resources,
                        com.zenbefen.android.lib_architecture.R.mipmap.appicon
                    )

                    shareModel.thumbData = shareBitmap
                    shareModel.shareImage = shareBitmap
                } else {
                    // shared image
                    params["shareImageAbsPath"]?.let {
                        // The same file is decoded twice, giving separate Bitmap objects for
                        // shareImage and thumbData. A missing or unreadable file leaves both null.
                        shareModel.shareImageAbsPath = it
                        shareModel.shareImage = BitmapFactory.decodeFile(it)
                        shareModel.thumbData = BitmapFactory.decodeFile(it)
                    }
                    // thumbnail型
                    val shareImageType = params["shareImageType"]!!
                    // shareImageType must be present here; the !! on the previous line throws
                    // NullPointerException when the key is missing. With no image URL and a type
                    // other than "absPath", the app icon is used.
                    if (shareModel.shareImageURL.isNullOrEmpty() && shareImageType != "absPath") {
                        //用默对应的认图标图片
                        val bitmap = BitmapFactory.decodeResource(
                            activity.resources,
                            com.zenbefen.android.lib_architecture.R.mipmap.appicon
                        )
                        //QQ分享纯图片时候，且本地路径为空的情况下，重新保存一张图片
                        if (shareModel.shareType == ShareType.QQ
                            && shareModel.contentType == ShareContentType.Image
                            && TextUtils.isEmpty(shareModel.shareImageAbsPath)
                        ) {
                            // The file name is the current time in milliseconds plus ".png" under
                            // cacheDir. It is written only when the icon decoded, and then becomes
                            // shareImageAbsPath.
                            val imgFile =
                                activity.cacheDir.absolutePath + File.separator + System.currentTimeMillis() + ".png"
                            if (bitmap != null) {
                                ImageSaver.saveBitmap(
                                    bitmap,
                                    imgFile
                                )
                                shareModel.shareImageAbsPath = imgFile
                            }
                        }

                        shareModel.thumbData = bitmap
                        shareModel.shareImage = bitmap
                    } else {
                        if (shareImageType == "networkURL") {
                            // The networkURL branch: an "http" prefix, which also matches "https",
                            // loads through Glide; any other value is treated as a local source
                            // for ImageFetcher.
                            val bitmap = try {
                                if (shareModel.shareImageURL!!.startsWith("http")) {
                                    //glide
                                    val imageUrl = shareModel.shareImageURL!!
                                    // The URL is rewritten by CacheUtils.buildImageUrl with 100
                                    // and 100 before loading. Glide's get() waits on the calling
                                    // thread until the bitmap is ready.
                                    val newUrl = CacheUtils.buildImageUrl(imageUrl, 100, 100)
                                    Glide.with(activity)
                                        .asBitmap()
                                        .load(newUrl)
                                        .submit()
                                        .get()
                                } else {
                                    //file type
                                    ImageFetcher.fetchBitmap(
                                        shareModel.shareImageURL!!
                                    )
                                }
                            } catch (e: Exception) {
                                // Any failure of either load, including an exception from Glide's
                                // get(), falls back to the app icon.
                                BitmapFactory.decodeResource(
                                    activity.resources,
                                    com.zenbefen.android.lib_architecture.R.mipmap.appicon
                                )
                            }

                            //QQ分享纯图片时候，且本地路径为空的情况下，重新保存一张图片
                            if (shareModel.shareType == ShareType.QQ
                                && shareModel.contentType == ShareContentType.Image
                                && TextUtils.isEmpty(shareModel.shareImageAbsPath)
                            ) {
                                // As in the icon case above, a ShareType.QQ image share with no
                                // local path saves the bitmap into a time-named file in cacheDir
                                // and records that path.
                                val imgFile =
                                    activity.cacheDir.absolutePath + File.separator + System.currentTimeMillis() + ".png"
                                ImageSaver.saveBitmap(
                                    bitmap,
                                    imgFile
                                )
                                shareModel.shareImageAbsPath = imgFile
                            }

                            shareModel.thumbData = bitmap
                            shareModel.shareImage = bitmap
                        }
                        // The absPath type treats shareImageURL as a local file path. It applies
                        // only when that value is not http-based and shareUrl is non-empty.
                        if (shareImageType == "absPath") {
                            if (shareModel.shareImageURL != null && !shareModel.shareImageURL!!.startsWith(
                                    "http"
                                ) && !TextUtils.isEmpty(shareModel.shareUrl)
                            ) {
                                shareModel.shareImage =
                                    BitmapFactory.decodeFile(shareModel.shareImageURL)
                                shareModel.thumbData =
                                    BitmapFactory.decodeFile(shareModel.shareImageURL)
                                // contentType is forced to Image here, even when the caller asked
                                // for another content type.
                                shareModel.contentType = ShareContentType.Image
                            }
                        }
                    }
                }

                // onBuilt runs on the same thread after every branch has set its bitmaps. Any
                // shareImageType value other than networkURL or absPath, with a non-empty URL,
                // keeps only what shareImageAbsPath set.
                onBuilt(shareModel)
            }
        }

        // --------------------------------------------------------------
        // 其他
        // --------------------------------------------------------------

        /**
         * @return    {
         *  "top"://top,
         *  "bottom"://bottom,
         *  "left"://left,
         *  "right":0 //right,
         * }
         */
        fun getSystemBarInsets(view: View): EdgeInset {
            // getRootWindowInsets returns null for a view that is not attached; then every inset
            // is 0 through toInt's default. EdgeInset takes the values in the order top, bottom,
            // left, right.
            val insets = ViewCompat.getRootWindowInsets(view)
            val systemBars = insets?.getInsets(WindowInsetsCompat.Type.systemBars())

            return EdgeInset(
                toInt(systemBars?.top, 0),
                toInt(systemBars?.bottom, 0),
                toInt(systemBars?.left, 0),
                toInt(systemBars?.right, 0)
            )
        }

        /**
         * @param format 日期格式,默认为null -> yyyy-MM-dd
         * @return -> 2017-06-09
         */
        fun getCurrentDate(format: String?): String {
            // A null or empty format falls back to "yyyy-MM-dd". The output is formatted with
            // Locale.CHINA and the device's default time zone.
            return SimpleDateFormat(
                if (isEmpty(format)) "yyyy-MM-dd" else format,
                Locale.CHINA
            ).format(Date())
        }

        /**
         * 判断钉钉是否安装
         *
         * @return true 标识安装钉钉，否则表示未安装
         */
        fun isDDAppInstalled(context: Context?): Boolean {
            // A null context reports false without touching the package manager.
            if (context == null) {
                return false
            }
            // getPackageInfo throws when the package is not visible or not installed; any
            // exception counts as not installed.
            return try {
                context.packageManager.getPackageInfo("com.alibaba.android.rimet", 0)
                true
            } catch (e: Exception) {
                false
            }
        }

        /**
        {
        "paramsList": 分页参数数组，指定使用哪些参数，有序哦,
        "handler" : 自定义handler, 是一个闭包，接受一个参数表示设备的信息,如果有自定义handler实现则忽略默认实现
        "cacheKey" : 唯一key
        "groupField": 结果分组字段名（key值）
        "groupHandler": 自定义handler，分组结果等结束你的时候回调，在这里可以自定义你自己手机号缓存方式
        }
         */
        fun requestListWithParams(
            dslJsonString: String,
            onSuccess: (String) -> Unit,
            onError: (String) -> Unit
        ) {
            // When AppContext.instance() is null, nothing is built and neither onSuccess nor
            // onError is called.
            val contextProvider = AppContext.instance()
            if (contextProvider != null) {
                DslJsonBuilder(
                    contextProvider.currentActivity(),
                    false,
                    onSuccess,
                    onError,
                    dslJsonString,
                    null
                )
            }
        }


        /**
         * 获取用户信息，并附带用户 token
         */
        fun getUserInfoJson(): String {
            // Reads the stored user JSON. When it is non-empty, the token is added under both
            // "Member-User-Authorization" and "userTokenKey"; an empty value is returned
            // unchanged. A stored value that is not a JSON object throws JSONException to the
            // caller.
            var user = PreferenceStore.getString("flutter.hmas_userInfo")
            var userJson = org.json.JSONObject()
            if (!user.isNullOrEmpty()) {
                userJson = org.json.JSONObject(user)
                val token = getToken()
                userJson.put("Member-User-Authorization", token)
                userJson.put("userTokenKey", token)
                user = userJson.toString()
            }
            return user
        }

        /**
         * 获取设备信息
         * 返回设备信息的JSON字符串
         */
        fun getDeviceInfoJson(): String {
            // Every field is filled only when the main config has basicInfo; otherwise the map
            // stays empty and the serialized result has no fields.
            val deviceBaseInfo = mutableMapOf<String, Any?>()
            val main: MainJsonModel? = ConfigCenter.getMainJsonModel()
            val basicInfo: BasicInfo? = main?.basicInfo
            basicInfo?.run {
                deviceBaseInfo["appid"] = appId
                deviceBaseInfo["system"] = DisplayUtils.getSystemVersion()
                deviceBaseInfo["program_type"] = "Android"
                deviceBaseInfo["device_token"] = CacheUtils.getClientId(BaseApplication.getInstance())
                deviceBaseInfo["program_version"] = appVersion
                deviceBaseInfo["program_name"] = appName
                deviceBaseInfo["companyid"] = companyId
                deviceBaseInfo["deviceInfo"] = DeviceInfo(Build.VERSION.SDK_INT.toString())
                // systemThemeStyle is 1 in dark mode and 0 otherwise.
                deviceBaseInfo["systemThemeStyle"] = if (CacheUtils.isDarkMode(BaseApplication.getInstance())) 1 else 0
                // The status bar height is converted from px to dp and sent as text.
                deviceBaseInfo["appStatusBarHeight"] = ScreenUtils.px2dp(
                    BaseApplication.getInstance(),
                    ScreenUtils.getStatusBarHeight(BaseApplication.getInstance())
                ).toString()
                // currentLanguage runs the full getCurrentLanguageSign lookup, which blocks while
                // reading the saved language.
                deviceBaseInfo["currentLanguage"] = getCurrentLanguageSign()
                deviceBaseInfo["currentAppStyle"] = AppStyleManager.getSavedStyle()
            }

            return GsonUtil.toJson(deviceBaseInfo)
        }

        /**
         * The text is stored as given, without validation; getUserInfoJson later parses it as a
         * JSONObject.
         */
        fun saveUserInfo(data: String) {
            PreferenceStore.putString("flutter.hmas_userInfo", data)
        }

        /**
         * The same token decides whether triggerShareTask sends anything, and it is injected into
         * getUserInfoJson.
         */
        fun getToken(): String {
            return PreferenceStore.getString("flutter.hmas_token")
        }

        /**
         * 获取当前保存的语言
         */
        fun getSavedLanguage(): String? {
            // Reads the key with the "flutter." prefix from PreferenceStore.
            // getCurrentCommonLanguageSign reads an unprefixed key from a different store.
            return PreferenceStore.getString("flutter.hmas_savedCurrentLanguage")
        }

        /**
         * 从缓存的配置中读取页面名称
         */
        fun getPageName(sign: String): String {
            // Looks up the cached config text for sign and returns its pageName, or "" when the
            // sign or the field is missing. A cached value that is not valid JSON throws
            // JSONException.
            val data = ConfigCenter.getConfigCache()
            if (data.containsKey(sign)) {
                val string = data[sign]
                val json = org.json.JSONObject(string ?: "")
                if (json.has("pageName")) {
                    return json.getString("pageName")
                }
            }
            return ""
        }

        /**
         * 获取配置文件内容
         * return 提供String 格式数据
         */
        fun getConfigJson(): String {
            // toMap copies the config map before Gson serializes it, so the JSON reflects a
            // snapshot taken at this call.
            val data = ConfigCenter.getConfigMap().toMap()
            return GsonUtil.toJson(data)
        }

        /**
         * 根据标识读取对应配置文件内容，优先读取缓存
         */
        @Throws(IOException::class)
        fun loadConfigJson(sign: String): String {
            // A non-empty cached entry wins. Otherwise sign "main" is read from assets
            // "configs/main.json".
            val localConfig = ConfigCenter.getConfigCache()
            if (!TextUtils.isEmpty(localConfig[sign])) {
                DebugLog.i(TAG, "readConfigsFromAssets--------------->从缓存中读取")
                return localConfig[sign]!!
            }
            DebugLog.i(TAG, "readConfigsFromAssets--------------->从assets中读取")
            val br = BufferedReader(
                InputStreamReader(
                    BaseApplication.getInstance().resources.assets.open(
                        "configs" + File.separator + sign + ".json"
                    )
                )
            )
            // use closes the reader even if readLine throws. Lines are joined without line breaks,
            // which keeps JSON valid as long as no string value spans lines.
            br.use { reader ->
                val sb = StringBuilder()
                //一行一行的读取
                while (true) {
                    val line = reader.readLine() ?: break
                    sb.append(line)
                }
                // The joined text is cached under sign, so later calls and getPageName see it
                // without reading the asset again.
                ConfigCenter.getConfigCache()[sign] = sb.toString() //缓存json字符串
                return sb.toString()
            }
        }

        /**
         * 检查版本更新，有新版本时显示更新对话框
         */
        fun checkVersionUpdate(
            activity: Activity,
            onNext: (Boolean) -> Unit = {},
            onError: (Throwable) -> Unit = {}
        ) {
            // Success goes through versionUpdateHandler, which may show the dialog, and failure
            // through versionUpdateErrorHandler. Both defaults are no-ops.
            ApiClient.checkVersion(versionUpdateHandler(activity, onNext), versionUpdateErrorHandler(onError))
        }

        /**
         * 文件转base64
         */
        fun fileToBase64(path: String?): String {
            // Any exception, including a null or missing path, returns "". The buffer is sized
            // from File.length, and a single read fills it; the file is not streamed.
            var base64 = ""
            try {
                val file = File(path)
                val inputFile = FileInputStream(file)
                val buffer = ByteArray(file.length().toInt())
                inputFile.read(buffer)
                inputFile.close()
                base64 = Base64.encodeToString(buffer, Base64.DEFAULT)
            } catch (e: Exception) {
            }
            return base64
        }

        /**
         * 判断应用是否已安装
         */
        fun isPackageInstalled(context: Context, packageName: String): Boolean {
            // Walks the full installed package list and returns on the first exact packageName
            // match.
            val info = context.getPackageManager().getInstalledPackages( /* flags = */
                0
            )
            info.forEach {
                if (it.packageName == packageName) {
                    return true
                }
            }
            return false
        }

        /**
         * 请求数据
         * @param url 接口地址
         * @param method 请求方法
         * @param params 请求参数
         * @param onNext 成功回调
         * @param onError 失败回调
         */
        fun requestApi(
            url: String,
            method: String,
            params: org.json.JSONObject,
            onNext: (String) -> Unit,
            onError: (Throwable) -> Unit
        ) {
            // getString turns every value into text, so {"page":1} sends page = "1". A nested
            // object is sent as its JSON text.
            val valueMap = mutableMapOf<String, String>()
            val keys = params.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                val value = params.getString(key)
                valueMap[key] = value
            }
            ApiClient.requestString(url, method, valueMap, onNext, onError)
        }

        /**
         * 以 "audioActionReport" 路由把参数发送给Flutter
         */
        fun sendNewWebParamsToFlutter(arguments: String, success: (Any?) -> Unit) {
            // Logs under a different label but sends on the same "audioActionReport" route as
            // reportAudioAction.
            DebugLog.i(TAG, "sendNewWebParamsToFlutter")
            RouteUtils.send("audioActionReport", arguments, success)
        }

        /**
         * 音频行为上报
         */
        fun reportAudioAction(arguments: String, success: (Any?) -> Unit) {
            DebugLog.i(TAG, "audioActionReport")
            // Forwards arguments unchanged; success receives whatever RouteUtils passes back for
            // the route.
            RouteUtils.send("audioActionReport", arguments, success)
        }

        /**
         * 更新用户信息
         */
        fun updateUserInfo(arguments: String, success: (Any?) -> Unit) {
            DebugLog.i(TAG, "updateUserInfo")
            // Forwards the raw arguments string on the "updateUserInfo" route, logging first.
            RouteUtils.send("updateUserInfo", arguments, success)
        }

        /**
         * 取消收藏
         */
        fun cancelCollect(arguments: String, success: (Any?) -> Unit) {
            // Like collect, likes and cancelLikes, this only forwards arguments on its own route
            // name, with no logging.
            RouteUtils.send("hmasCancelCollect", arguments, success)
        }

        /**
         * 取消点赞
         */
        fun cancelLikes(arguments: String, success: (Any?) -> Unit) {
            RouteUtils.send("hmasCancelLikes", arguments, success)
        }

        /**
         * 收藏
         */
        fun collect(arguments: String, success: (Any?) -> Unit) {
            RouteUtils.send("hmasCollect", arguments, success)
        }

        /**
         * 点赞
         */
        fun likes(arguments: String, success: (Any?) -> Unit) {
            RouteUtils.send("hmasLikes", arguments, success)
        }

        /**
         * 获取扫码结果
         * disableGoResult 是否需要直接跳转  ture 不需要跳转 false 需要跳转到扫描结果页
         */
        fun scanQRCode(
            disableGoResult: Boolean,
            result: (String) -> Unit
        ) {
            DebugLog.i(TAG, "getScanQRCode")
            // The callback is stored in CallbackHolder before the scan page opens. A second call
            // replaces the stored callback.
            CallbackHolder.callback = result
            val context = AppContext.instance().currentActivity()
            ARouter.getInstance().build("/scan/ScanStyle1")
                .withBoolean("disableGoResult", disableGoResult)
                .navigation(context)
        }

        /**
         * 原生解码二维码
         * @param bitmap 二维码图片
         */
        fun scanQrCode(bitmap: Bitmap, onResult: (String) -> Unit) {
            DebugLog.i(TAG, "decodeQR")
            // The bitmap is passed straight to QrUtils.decode; onResult receives whatever that
            // decoder reports.
            QrUtils.decode(bitmap, onResult)
        }

        /**
         * 原生截屏
         */
        fun nativeScreenshot(arguments: String, success: (Any?) -> Unit) {
            DebugLog.i(TAG, "nativeScreenShot")
            // Sends the raw arguments on the "nativeScreenshot" route after logging.
            RouteUtils.send("nativeScreenshot", arguments, success)
        }

        /**
         * 视频播放原生方法
         * routerName = "nativeVideoPlayData"
         */
        fun nativeVideoPlayData(arguments: String, success: (Any?) -> Unit) {
            DebugLog.i(TAG, "nativeVideoPlayData")
            // Sends the raw arguments on the "nativeVideoPlayData" route after logging.
            RouteUtils.send("nativeVideoPlayData", arguments, success)
        }

        /**
         * 检查日历权限，operate 为 "0" 时在未授权的情况下申请权限
         */
        fun showLiveOrderDialog(context: Context, operate: String, permissionResult: (Boolean) -> Unit) {
            // With calendar access already granted, the result is true whatever operate is.
            if (!PermissionHelper.hasPermissions(context, PermissionHelper.getCalendarPermissions())) {
                // Only operate "0" may prompt; for example, "1" without permission reports false
                // at once.
                if (operate != "0") {
                    permissionResult(false)
                    return
                }
                // The result arrives later through calendarPermissionCallback: false on cancel,
                // otherwise isAllGranted.
                PermissionRequester.request(context, PermissionHelper.getCalendarPermissions(), calendarPermissionCallback(permissionResult))
            } else {
                permissionResult(true)
            }
        }

        /**
         * 日历判断是否存在
         * @param    context 上下文
         * @param    title 事件的标题
         * @param    desc 事件描述
         * @param    userName 用户名
         * @param    startTime 事件开始时间
         * @param    endTime 事件结束时间
         */
        @SuppressLint("MissingPermission")
        fun checkCalendarEvent(
            context: Context,
            title: String,
            desc: String,
            userName: String,
            startTime: String,
            endTime: String
        ): Boolean {
            // A null provider from CalendarHelper gives false, the same value as "no matching
            // event".
            return CalendarHelper.getProvider()?.checkEvent(
                context,
                CalendarEvent(
                    title,
                    desc,
                    userName,
                    startTime,
                    endTime
                )
            ) ?: false
        }

        /**
         * 日历新增方法
         * @param    context 上下文
         * @param    title 事件的标题
         * @param    desc 事件描述
         * @param    userName 用户名
         * @param    startTime 事件开始时间
         * @param    endTime 事件结束时间
         */
        @SuppressLint("MissingPermission")
        fun addCalendarEvent(
            context: Context,
            title: String,
            desc: String,
            userName: String,
            startTime: String,
            endTime: String,
        ): Boolean {
            // Returns false when no calendar provider is available; otherwise returns the
            // provider's own result.
            return CalendarHelper.getProvider()?.addEvent(
                context,
                CalendarEvent(
                    title,
                    desc,
                    userName,
                    startTime,
                    endTime
                )
            ) ?: false
        }

        /**
         * 日历事件处理
         * @param    context 上下文
         * @param    title 事件的标题
         * @param    desc 事件描述
         * @param    startTime 事件开始时间
         */
        @SuppressLint("MissingPermission")
        fun updateCalendarEvent(
            context: Context,
            title: String,
            desc: String,
            startTime: String,
        ): Boolean {
            // Unlike check and add, update identifies the event only by title, description and
            // start time.
            return CalendarHelper.getProvider()?.updateEvent(context, title, desc, startTime) ?: false
        }

        /**
         * 检查图片权限后从相册选择图片
         * @param count 最多可选数量
         */
        suspend fun chooseImages(count: Int): String {
            // Without permission this returns the literal "no access permission" at once. A picker
            // opened once the explanation is confirmed runs in GlobalScope, and its result never
            // reaches this caller.
            if (!PermissionHelper.hasPermissions(
                    AppContext.instance().currentActivity(),
                    PermissionHelper.getImagePermissions()
                )
            ) {
                PermissionRequester.request(
                    AppContext.instance().currentActivity(),
                    PermissionHelper.getImagePermissions(),
                    chooseImagePermissionCallback(count)
                )
                return "no access permission"
            }
            // A permission already granted opens the gallery with at least 1 and at most count
            // images. The function resumes with imagesToJson's output, or "" on cancel.
            return suspendCoroutine { cont ->
                PictureSelector.create(AppContext.instance().currentActivity()).openGallery(SelectMimeType.ofImage()).setImageEngine(PictureEngine.create())
                    .setMaxSelectNum(count).setMinSelectNum(1).forResult(imageSelectionListener(cont))
            }
        }

        /**
         * 从相册选择图片
         * @param count 最多可选数量
         */
        suspend fun openImageGallery(count: Int): String {
            // Skips any permission check and opens the picker on the current activity. It is used
            // after permission is confirmed in chooseImagePermissionCallback.
            return suspendCoroutine { cont ->
                PictureSelector.create(AppContext.instance().currentActivity()).openGallery(SelectMimeType.ofImage()).setImageEngine(PictureEngine.create())
                    .setMaxSelectNum(count).setMinSelectNum(1).forResult(imageSelectionListener(cont))
            }
        }

        /**
         * 从相册选择一个视频
         */
        suspend fun openVideoGallery(): String {
            // Opens a single-video picker (max 1, selection mode 1) and resumes with the
            // videoSelectionListener JSON.
            return suspendCoroutine { cont ->
                PictureSelector.create(AppContext.instance().currentActivity()).openGallery(SelectMimeType.ofVideo()).setImageEngine(PictureEngine.create())
                    .setMaxVideoSelectNum(1).setSelectionMode(1).forResult(videoSelectionListener(cont))
            }
        }

        /**
         * 检查视频权限后从相册选择一个视频
         */
        suspend fun chooseVideo(): String {
            // Without video permission, this returns "no permission". That text differs from
            // chooseImages' "no access permission", so callers comparing text need both values.
            if (!PermissionHelper.hasPermissions(
                    AppContext.instance().currentActivity(),
                    PermissionHelper.getVideoPermissions()
                )
            ) {
                PermissionRequester.request(
                    AppContext.instance().currentActivity(),
                    PermissionHelper.getVideoPermissions(),
                    chooseVideoPermissionCallback()
                )
                return "no permission"
            }
            // With permission, the gallery opens for one video; the result format matches
            // openVideoGallery.
            return suspendCoroutine { cont ->
                PictureSelector.create(AppContext.instance().currentActivity()).openGallery(SelectMimeType.ofVideo()).setImageEngine(PictureEngine.create())
                    .setMaxVideoSelectNum(1).setSelectionMode(1).forResult(videoSelectionListener(cont))
            }
        }

        /**
         * 申请图片存储权限
         * @return 是否已授权
         */
        suspend fun requestImageStoragePermission(): Boolean {
            // The current activity is read once and reused for the check and for the denial toast.
            val currentActivity = AppContext.instance().currentActivity()
            val permissions = PermissionHelper.getImagePermissions()
            if (PermissionHelper.hasPermissions(currentActivity, permissions)) {
                return true
            }
            // explain calls start(true) directly, so no explanation dialog is shown before the
            // system prompt.
            return suspendCoroutine { cont ->
                PermissionUtils.permission(*permissions)
                    .explain { _, _, shouldRequest -> shouldRequest.start(true) }
                    .callback { isAllGranted, _, deniedForeverPermissions, _ ->
                        if (!isAllGranted && deniedForeverPermissions.isNotEmpty()) {
                            ToastUtil.showToast(PermissionRequester.getDeniedTip(currentActivity, permissions))
                            PermissionUtils.launchAppDetailsSettings()
                        }
                        // Resumes exactly once with isAllGranted. A permanent denial first opens
                        // the app's settings page.
                        cont.resume(isAllGranted)
                    }
                    .request()
            }
        }

        /**
         * 打开相机拍照，未授权时申请相机权限
         * @param deviceFront "1" 表示使用前置摄像头
         */
        suspend fun capturePhoto(deviceFront: String?): String {
            // Without camera permission, this returns "false" at once. Granting later does not
            // open the camera; the caller must call again.
            val currentActivity = AppContext.instance().currentActivity()
            val permissions = arrayOf(Manifest.permission.CAMERA)
            if (!PermissionHelper.hasPermissions(currentActivity, permissions)) {
                PermissionUtils.permission(*permissions)
                    .explain { activity1, deniedPermissions, shouldRequest ->
                        showCameraPermissionTip(activity1, deniedPermissions, shouldRequest)
                    }
                    .callback { isAllGranted, grantedPermissions, deniedForeverPermissions, deniedPermissions ->
                        onCameraPermissionResult(
                            currentActivity,
                            permissions,
                            isAllGranted,
                            grantedPermissions,
                            deniedForeverPermissions,
                            deniedPermissions
                        )
                    }
                    .request()
                return "false"
            }
            // deviceFront "1" selects the front camera; any other value, including null, does not.
            // The function resumes with the image JSON, or "" on cancel.
            return suspendCoroutine { cont ->
                PictureSelector.create(AppContext.instance().currentActivity()).openCamera(SelectMimeType.ofImage()).isCameraAroundState("1" == deviceFront)
                    .forResult(imageCaptureListener(cont))
            }
        }

        /**
         * 照相权限申请提示显示
         * @param activity 当前的activity
         * @param deniedPermissions 被拒绝的权限
         * @param shouldRequest 是否继续申请权限
         */
        private fun showCameraPermissionTip(
            activity: UtilsTransActivity,
            deniedPermissions: List<String>,
            shouldRequest: ShouldRequest,
        ) {
            // Agree calls start(true) to continue the camera request; Cancel calls start(false) to
            // end it.
            AlertDialog.Builder(activity)
                .setTitle(
                    StringUtils.getResourceString(
                        BaseR.string.hmas_permission_apply
                    )
                )
                .setMessage(
                    StringUtils.getResourceString(
                        BaseR.string.hmas_apply_camera_permissions_tip
                    )
                )
                .setPositiveButton(
                    StringUtils.getResourceString(BaseR.string.hmas_agree)
                ) { dialogInterface: DialogInterface?, i: Int ->
                    shouldRequest.start(true)
                }
                .setNegativeButton(
                    StringUtils.getResourceString(BaseR.string.hmas_cancel)
                ) { dialogInterface: DialogInterface?, i: Int ->
                    shouldRequest.start(false)
                }
                .show()
        }

        /**
         * 照相权限申请结果回调，被永久拒绝时引导到系统设置
         * @param activity 当前的activity
         * @param permissions 权限数组
         * @param isAllGranted 是否全部授权
         * @param grantedPermissions 授权的权限
         * @param deniedForeverPermissions 永久被拒绝的权限
         * @param deniedPermissions 被拒绝的权限
         */
        private fun onCameraPermissionResult(
            activity: Activity,
            permissions: Array<String>,
            isAllGranted: Boolean,
            grantedPermissions: List<String>,
            deniedForeverPermissions: List<String>,
            deniedPermissions: List<String>,
        ) {
            // Only a permanent denial reacts, with the toast and the settings page; a grant or a
            // plain denial does nothing here.
            if (!isAllGranted && deniedForeverPermissions.isNotEmpty()) {
                DebugLog.i(TAG, "前往系统设置")
                ToastUtil.showToast(PermissionRequester.getDeniedTip(activity, permissions))
                PermissionUtils.launchAppDetailsSettings()
            }
        }

        /**
         * 分享接口
         */
        @SuppressLint("CheckResult")
        fun shareContent(
            activity: Activity,
            arguments: Map<String, String>,
            onSuccess: () -> Unit,
            onFail: (Throwable) -> Unit
        ) {
            // The share type is set on ShareManager before the model is built. On the success
            // callback, onSuccess runs first and then triggerShareTask.
            ShareManager.setShareType(arguments["shareType"])
            shareFlow(activity, arguments) { shareModel: ShareModel ->
                ShareManager.share(activity, shareModel, {
                    onSuccess()
                    triggerShareTask()
                }, onFail)
            }
        }

        /**
         * 打开应用市场详情页
         */
        fun openMarket(context: Context, pkgName: String) {
            try {
                val uri = Uri.parse("market://details?id=$pkgName")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            } catch (e: Exception) {
            }
        }

        /**
         * 保存图片，url 为网络地址时先下载，否则按 base64 解析
         */
        fun saveImage(
            data: String,
            context: Context,
            isSave2Gallery: Boolean = true,
            callback: (Boolean) -> Unit
        ) {
            // Expects a JSON object with a "url" field.
            try {
                val params = org.json.JSONObject(data)
                // Without "url", the function returns and never calls callback.
                if (!params.has("url")) return
                val url = params.optString("url")
                // A value starting with "http" is downloaded; anything else is decoded as base64
                // image data.
                if (url.startsWith("http")) {
                    val path = ConfigCenter.getDownloadPath()
                    // The download target is a time-stamped name like "SaveImage_12345" in
                    // ConfigCenter's download path.
                    val name = "SaveImage_" + System.currentTimeMillis()
                    val request = Request(
                        key = url,
                        returnSource = true,
                    )
                    var bitmap: Bitmap? = null
                    // When the file arrives, it is decoded and saved through ImageSaver; a null
                    // file or a failed decode reports false.
                    val downloadLister = ResponseSpec(
                        File::class.java,
                        DownloadFileFunction(path, name),
                        { file: File? ->
                            bitmap = BitmapFactory.decodeFile(file?.path)
                            val image = bitmap
                            if (image != null) {
                                ImageSaver.saveBitmap(context, image, isSave2Gallery) { result ->
                                    callback(result)
                                }
                            } else {
                                callback(false)
                            }
                        },
                        savePath = path,
                        saveName = name,
                    )
                    // The download result arrives later in the ResponseSpec lambda; the return
                    // below only ends this branch, and no result is reported yet.
                    DataRepository.load(request, downloadLister, DataSource.Network)
                    return
                }
                // A string that does not decode to a bitmap reports false.
                val bitmap = BitmapUtils.base64ToBitmap(url)
                bitmap ?: run {
                    callback(false)
                    return
                }
                try {
                    ImageSaver.saveBitmap(context, bitmap, isSave2Gallery) { result ->
                        callback(result)
                    }
                } catch (e: Exception) {
                    callback(false)
                }
            } catch (e: JSONException) {
                // A data string that is not valid JSON reports false.
                callback(false)
            }
        }

        /**
         * 显示版本更新对话框
         * @param activity 当前的activity
         * @param message 版本更新相关信息
         */
        private fun showVersionUpdateDialog(activity: Activity, message: VersionResult) {
            // Builds the dialog from a data-bound layout; the binding's newVersion field carries
            // the server fields into the layout.
            val dialog = Dialog(activity, R.style.NoBackgroundDialog)
            val inflate = DataBindingUtil.inflate<DialogVersionUpdateBinding>(
                LayoutInflater.from(activity), R.layout.dialog_version_update, null, false
            )
            inflate.pbUpdate.setStateType(2)
            inflate.newVersion = message

            // Only upgrade_mode "force" counts as forced. Forced mode hides the close button,
            // blocks the back key, and keeps the dialog open after confirm.
            val isForceUpdate = message.upgrade_mode == "force"
            BindingAdapters.setIsGone(inflate.close, isForceUpdate)
            // Outside touches never close the dialog, in either mode.
            dialog.setCanceledOnTouchOutside(false)

            //拦截返回键 强制更新时
            dialog.setOnKeyListener(DialogInterface.OnKeyListener { dialog: DialogInterface?, keyCode: Int, event: KeyEvent? ->
                return@OnKeyListener isForceUpdate && keyCode == KeyEvent.KEYCODE_BACK
            })
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window?.setWindowAnimations(R.style.AdvertisementAnimate)

            //关闭
            inflate.close.setOnClickListener { v: View? -> dialog.dismiss() }

            //确定按钮
            inflate.confirm.setOnClickListener { v: View? ->
                val apkUrl = message.download_url
                if (apkUrl != null) {
                    // The download statistic is reported inside SafeExecutor, with the file name
                    // derived from the URL plus ".apk".
                    SafeExecutor.execute {
                        StatisticsManager.reportStatistics(
                            activity, EventUtils.generateEventData("apkDownload",
                                mapOf("url" to apkUrl, "filename" to (ConfigCenter.getFileName(apkUrl) + ".apk"))
                            )
                        )
                    }
                    // inner_update picks between downloading and installing inside the app, and
                    // handing the URL to another app through ACTION_VIEW.
                    if (ValueConverter.toBoolean(message.inner_update)) {
                        //app内升级
                        val apkDownloadInstaller = ApkDownloadInstaller(
                            activity,
                            apkUrl,
                            listener = object : ApkDownloadInstaller.DownloadListener {
                                override fun onDownloadProgress(mCurrentDownload: Int) {
                                    super.onDownloadProgress(mCurrentDownload)
                                    // The progress bar is visible only during a forced update; in
                                    // optional mode it stays hidden while downloading.
                                    if (isForceUpdate) { //如果是强制更新
                                        inflate.pbUpdate.setVisibility(View.VISIBLE)
                                        inflate.pbUpdate.setProgress(mCurrentDownload)
                                    } else {
                                        inflate.pbUpdate.setVisibility(View.GONE)
                                    }
                                    // When the progress reaches the bar's maximum, the bar is
                                    // hidden in either mode.
                                    if (mCurrentDownload >= inflate.pbUpdate.getMax()) {
                                        inflate.pbUpdate.setVisibility(View.GONE)
                                    }
                                }
                            })
                        apkDownloadInstaller.start()
                    } else {
                        val apkHref = Uri.parse(apkUrl)
                        activity.startActivity(Intent(Intent.ACTION_VIEW, apkHref))
                    }
                }

                // The optional dialog closes on confirm even when download_url is null; the forced
                // one stays.
                if (!isForceUpdate) { //如果不是强制更新
                    dialog.dismiss()
                }
            }
            dialog.setContentView(inflate.root)
            // show() is skipped when the activity is finishing.
            if (!activity.isFinishing) {
                dialog.show()
            }
        }

        /**
         * 清除缓存功能，回调返回
         *  @param onNext 回调函数
         */
        fun clearCacheInBackground(onNext: (String) -> Unit) {
            // Clearing runs on the io scheduler; the result is delivered on the main thread.
            Observable.create { emitter: ObservableEmitter<String> ->
                try {
                    CacheUtils.clearCache(BaseApplication.getInstance())
                    emitter.onNext(
                        StringUtils.getResourceString(BaseR.string.hmas_cache_cleared)
                    )
                } catch (e: Exception) {
                    emitter.onNext(
                        StringUtils.getResourceString(BaseR.string.hmas_clear_cache_error)
                    )
                }
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { s: String ->
                    onNext("0M")
                    DebugLog.i(TAG, s)
                }
        }

        /**
         * 获取缓存大小
         * @param onNext 回调函数
         */
        fun getCacheSize(onNext: (String) -> Unit) {
            Observable.create { emitter: ObservableEmitter<String> ->
                try {
                    // The size text comes from CacheUtils. On an exception, the callback gets the
                    // localized error message in place of a size.
                    val cacheSize = CacheUtils.getCacheSize(BaseApplication.getInstance())
                    emitter.onNext(cacheSize)
                } catch (e: Exception) {
                    emitter.onNext(
                        StringUtils.getResourceString(BaseR.string.hmas_get_cache_size_exception)
                    )
                }
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { s: String ->
                    onNext(s)
                    DebugLog.i(TAG, s)
                }
        }

        /**
         * 获取原生图片的本地路径，依次查找远程配置目录、本地图片目录，
         * 都不存在时从 drawable 或 assets 复制到本地图片目录
         */
        fun getNativeImagePath(resourceName: String): String {
            // Resolves a named image to a file path in this order: remote config folder, then
            // local image folder, then a copy from drawable or assets.
            DebugLog.i(TAG, "getNativeImage: $resourceName")
            val imagePath = ConfigCenter.getImagePath()
            val configPath = ConfigCenter.getString("current_config_path")
            val separator = File.separator
            val remotePath = configPath + separator + "images" + separator + "global" + separator + resourceName
            // The remote folder is tried only when current_config_path is non-empty and the file
            // exists there.
            if (configPath.isNotEmpty() && ImageSaver.exists(remotePath)) {
                DebugLog.i(TAG, "getNativeImage from remote config: $remotePath")
                return remotePath
            }
            val localPath = imagePath + separator + resourceName
            if (ImageSaver.exists(localPath)) {
                DebugLog.i(TAG, "getNativeImage from file: $localPath")
                return localPath
            }
            // Drawable lookup uses the text before the first dot; "logo.png" looks up "logo", and
            // "a.b.png" looks up "a".
            val name = resourceName.split(".")[0]
            val context = BaseApplication.getInstance()
            if (ImageSaver.copyFromDrawable(context, name, imagePath, resourceName)) {
                DebugLog.i(TAG, "从drawable获取")
            } else if (ImageSaver.copyFromAssets(context, "global" + separator + resourceName, imagePath, resourceName)) {
                DebugLog.i(TAG, "从Assets获取")
            }
            DebugLog.i(TAG, "最终资源路径为: $localPath")
            // localPath is returned even when both copies fail, so callers can receive a path that
            // does not exist.
            return localPath
        }

        /**
         * 获取定位信息，未授权时先申请定位权限
         */
        suspend fun getLocation(): String {
            val currentActivity = AppContext.instance().currentActivity()
            // With location already granted, the function goes straight to getLocationJson.
            if (PermissionHelper.hasPermissions(currentActivity, PermissionHelper.getLocationPermissions())) {
                return getLocationJson()
            }
            val permissions = arrayOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            // The prompt runs without an explanation dialog. A permanent denial shows the toast
            // and settings page and still resumes with false.
            val isAgree = suspendCoroutine<Boolean> { cont ->
                PermissionUtils.permission(*permissions)
                    .explain { _, _, shouldRequest -> shouldRequest.start(true) }
                    .callback { isAllGranted, _, deniedForeverPermissions, _ ->
                        if (!isAllGranted && deniedForeverPermissions.isNotEmpty()) {
                            ToastUtil.showToast(PermissionRequester.getDeniedTip(currentActivity, permissions))
                            PermissionUtils.launchAppDetailsSettings()
                        }
                        cont.resume(isAllGranted)
                    }
                    .request()
            }
            if (!isAgree) {
                // A refusal gives "", while a missing location client gives "{}". Callers can tell
                // the two cases apart.
                return ""
            }
            return getLocationJson()
        }

        /**
         * 获取定位结果，无定位服务时返回 "{}"
         */
        suspend fun getLocationJson(): String {
            // With no location client, this resumes with "{}" immediately. Otherwise
            // LocationJsonCallback resumes with the JSON, which requires a single result per
            // startLocation.
            return suspendCoroutine { cont ->
                if (LocationProvider.getLocationClient() == null) {
                    cont.resume("{}")
                } else {
                    LocationProvider.getLocationClient()?.startLocation(LocationJsonCallback(cont))
                }
            }
        }

        /**
         * 申请麦克风权限，已授权时回调 "true"
         */
        fun requestMicrophonePermission(activity: Activity, callback: (String) -> Unit) {
            // Holding the record permissions reports "true" and then stops the location service.
            val permissions = PermissionHelper.getRecordPermissions()
            // Without them, the "MICROPHONE" group is requested behind the recording explanation
            // dialog; the result goes to onStoragePermissionResult.
            if (!PermissionHelper.hasPermissions(activity, permissions)) {
                // 请求录音相关权限
                PermissionUtils.permission("MICROPHONE")
                    .explain { activity1, deniedPermissions, shouldRequest ->
                        showStoragePermissionTip(activity1, deniedPermissions, shouldRequest)
                    }
                    .callback { isAllGranted, grantedPermissions, deniedForeverPermissions, deniedPermissions ->
                        onStoragePermissionResult(
                            callback,
                            activity,
                            permissions,
                            isAllGranted,
                            grantedPermissions,
                            deniedForeverPermissions,
                            deniedPermissions
                        )
                    }
                    .request()
            } else {
                callback("true")
                stopLocationService()
            }
        }

        /**
         * 显示录音存储权限申请提示
         * @param activity 当前activity
         * @param deniedPermissions 被拒绝的权限列表
         * @param shouldRequest 是否继续申请权限
         */
        private fun showStoragePermissionTip(
            activity: UtilsTransActivity,
            deniedPermissions: List<String>,
            shouldRequest: ShouldRequest
        ) {
            // Despite its name, this dialog explains recording storage permissions; both buttons
            // forward to the small record handlers below.
            AlertDialog.Builder(activity)
                .setTitle(StringUtils.getResourceString(BaseR.string.hmas_permission_apply))
                .setMessage(StringUtils.getResourceString(BaseR.string.hmas_apply_recording_storage_permissions_tip))
                .setPositiveButton(StringUtils.getResourceString(BaseR.string.hmas_agree)) { dialogInterface, i ->
                    onRecordPermissionAgreed(shouldRequest, dialogInterface, i)
                }
                .setNegativeButton(StringUtils.getResourceString(BaseR.string.hmas_cancel)) { dialogInterface, i ->
                    onRecordPermissionDenied(shouldRequest, dialogInterface, i)
                }
                .show()
        }

        /**
         * 同意申请录音权限
         */
        private fun onRecordPermissionAgreed(shouldRequest: ShouldRequest, dialogInterface: DialogInterface?, i: Int) {
            // Continues the pending PermissionUtils request; the dialog interface and button index
            // are not used.
            shouldRequest.start(true)
        }

        /**
         * 拒绝申请录音权限
         */
        private fun onRecordPermissionDenied(shouldRequest: ShouldRequest, dialogInterface: DialogInterface?, i: Int) {
            // Ends the pending PermissionUtils request without asking the system.
            shouldRequest.start(false)
        }

        /**
         * 录音存储权限申请结果回调
         * @param callback 回调函数
         * @param activity 当前activity
         * @param permissions 权限数组
         * @param isAllGranted 是否全部授予
         * @param grantedPermissions 已授予的权限列表
         * @param deniedForeverPermissions 永久拒绝的权限列表
         * @param deniedPermissions 被拒绝的权限列表
         */
        fun onStoragePermissionResult(
            callback: (String) -> Unit,
            activity: Activity,
            permissions: Array<String>,
            isAllGranted: Boolean,
            grantedPermissions: List<String>,
            deniedForeverPermissions: List<String>,
            deniedPermissions: List<String>
        ) {
            // A grant reports "true" and stops the location service. A permanent denial opens
            // settings. A plain denial never calls callback.
            if (isAllGranted) {
                callback("true")
                stopLocationService()
            } else if (deniedForeverPermissions.isNotEmpty()) {
                DebugLog.i(TAG, "前往系统设置")
                ToastUtil.showToast(PermissionRequester.getDeniedTip(activity, permissions))
                PermissionUtils.launchAppDetailsSettings()
            }
        }

        /**
         * 拨打电话，未授权时先申请电话权限
         */
        fun callPhone(activity: Activity, phoneNum: String) {
            // CALL_PHONE is checked, and the "PHONE" group is requested; with the permission held,
            // the dialer opens directly.
            if (!PermissionHelper.hasPermissions(activity, arrayOf(Manifest.permission.CALL_PHONE))) {
                val permissions = arrayOf("PHONE")
                PermissionUtils.permission(*permissions)
                    .explain { activity1, deniedPermissions, shouldRequest ->
                        showCallPermissionTip(activity1, deniedPermissions, shouldRequest)
                    }
                    .callback { isAllGranted, grantedPermissions, deniedForeverPermissions, deniedPermissions ->
                        onCallPermissionResult(
                            activity,
                            phoneNum,
                            permissions,
                            isAllGranted,
                            grantedPermissions,
                            deniedForeverPermissions,
                            deniedPermissions
                        )
                    }
                    .request()
            } else {
                dialPhone(activity, phoneNum)
            }
        }

        /**
         * 电话权限申请提示
         */
        private fun showCallPermissionTip(
            activity: UtilsTransActivity,
            deniedPermissions: List<String>,
            shouldRequest: ShouldRequest
        ) {
            // Agree continues the phone request and Cancel ends it, through the two handlers
            // below.
            AlertDialog.Builder(activity)
                .setTitle(StringUtils.getResourceString(BaseR.string.hmas_permission_apply))
                .setMessage(StringUtils.getResourceString(BaseR.string.hmas_apply_call_permissions_tip))
                .setPositiveButton(StringUtils.getResourceString(BaseR.string.hmas_agree)) { dialogInterface, i ->
                    onCallPermissionAgreed(shouldRequest, dialogInterface, i)
                }
                .setNegativeButton(StringUtils.getResourceString(BaseR.string.hmas_cancel)) { dialogInterface, i ->
                    onCallPermissionDenied(shouldRequest, dialogInterface, i)
                }
                .show()
        }

        /**
         * 同意申请电话权限
         */
        private fun onCallPermissionAgreed(
            shouldRequest: ShouldRequest,
            dialogInterface: DialogInterface?,
            i: Int
        ) {
            // Calls start(true) so PermissionUtils goes on to the system prompt.
            shouldRequest.start(true)
        }

        /**
         * 拒绝申请电话权限
         */
        private fun onCallPermissionDenied(
            shouldRequest: ShouldRequest,
            dialogInterface: DialogInterface?,
            i: Int
        ) {
            // Calls start(false), which ends the phone permission request.
            shouldRequest.start(false)
        }

        /**
         * 电话权限申请结果回调，授权后拨打电话
         */
        fun onCallPermissionResult(
            activity: Activity,
            phoneNum: String,
            permissions: Array<String>,
            isAllGranted: Boolean,
            grantedPermissions: List<String>,
            deniedForeverPermissions: List<String>,
            deniedPermissions: List<String>
        ) {
            // Only a full grant opens the dialer; a plain denial does nothing.
            if (isAllGranted) {
                dialPhone(activity, phoneNum)
            } else if (deniedForeverPermissions.isNotEmpty()) {
                DebugLog.i(TAG, "前往系统设置")
                ToastUtil.showToast(PermissionRequester.getDeniedTip(activity, permissions))
                PermissionUtils.launchAppDetailsSettings()
            }
        }

        /**
         * 打开拨号页面
         */
        fun dialPhone(context: Context, phoneNum: String) {
            // "12345" becomes "tel:12345"; a value that already starts with "tel:" is used as is.
            var formattedPhoneNum = phoneNum
            if (!phoneNum.startsWith("tel:")) {
                formattedPhoneNum = "tel:$phoneNum"
            }
            // ACTION_DIAL only fills in the dialer and does not place the call.
            // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start it.
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse(formattedPhoneNum))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        /**
         * 分享流程，在子线程中根据参数生成分享数据
         */
        private fun shareFlow(activity: Activity, content: Map<String, String>, onNext: (ShareModel) -> Unit) {
            // The model is built on a new thread, and onNext runs on that same background thread.
            // In shareContent, ShareManager.share is therefore started off the main thread.
            thread {
                val shareModel = ShareModel()
                shareModel.setShare_title(content["shareTitle"])
                shareModel.setShare_desc(content["shareBrief"])
                shareModel.setShare_link_url(content["shareLink"])
                shareModel.setShare_image_url(content["shareImageURL"])
                shareModel.setShare_type(content["shareType"])
                shareModel.contentType = ShareContentType.parse(content["contentType"])
                shareModel.shareImageAbsPath = content["shareImageAbsPath"]
                onNext(shareModel)
            }
        }

        /**
         * 分享成功后触发分享任务
         */
        private fun triggerShareTask() {
            // Without a stored token, nothing is sent.
            if (getToken().isEmpty()) {
                return
            }
            // Reads the taskTrigger entry from the main config's api object and converts it to
            // Api; a missing entry gives null.
            val taskTriggerApi = ConfigCenter.getMainJsonModel()?.api?.let { api ->
                (GsonUtil.getElement(api, "taskTrigger") as JsonObject?)?.let {
                    GsonUtil.fromJsonElement(it, Api::class.java).api
                }
            }
            val url: String?
            val method: String?
            if (taskTriggerApi != null) {
                url = CacheUtils.joinUrl(taskTriggerApi.host, taskTriggerApi.path)
                method = taskTriggerApi.method
            } else {
                url = null
                method = null
            }
            // The task key is sent with toString(), so a missing share key sends the text "null".
            val shareTaskKey = ConfigCenter.getMainJsonModel()?.taskTrigger?.share
            if (url != null) {
                // The request is skipped when the config has no taskTrigger api. The method
                // defaults to "POST", and the timestamp is in seconds, so 12345678 ms becomes
                // "12345".
                ApiClient.requestObject(
                    url,
                    method ?: "POST",
                    mapOf(
                        "task_key" to shareTaskKey.toString(),
                        "timestamp" to (System.currentTimeMillis() / 1000).toString()
                    ),
                    TaskTriggerModel::class.java,
                    taskTriggerResultHandler(),
                    taskTriggerErrorHandler()
                )
            }
        }

        fun stopLocationService() {
            // Stops the shared LocationServiceManager instance obtained for the application.
            LocationServiceManager.getInstance(BaseApplication.getInstance()).stop()
        }

        /**
         * 启动服务，结果通过回调返回
         */
        fun startLocationService(callback: (String) -> Unit) {
            // setListener is called before start(), so the first result can reach callback. A new
            // call replaces the previous listener on the shared manager.
            val manager = LocationServiceManager.getInstance(BaseApplication.getInstance())
            manager.setListener { result -> callback(result) }
            manager.start()
        }

        /**
         * 记录浏览历史
         * @param outLink 内容URL
         * @param contentId 内容ID
         * @param moduleId 模块ID
         * @param map 页面参数，其中 hmas_page_custom_parameter 为自定义参数
         */
        fun recordBrowserHistory(
            outLink: String,
            contentId: String = "",
            moduleId: String = "",
            map: Map<String, Any>? = null
        ) {
            // Reads only string keys with non-null values from the custom parameter map; other
            // entries are dropped.
            val paramMap = map?.get("hmas_page_custom_parameter") as? Map<*, *>
            val requestedHistory: Map<String, Any>? = paramMap?.entries?.mapNotNull { entry ->
                val key = entry.key as? String
                val value = entry.value
                if (key != null && value != null) key to value else null
            }?.toMap()
            // A truthy requestedHistory value in the custom parameters skips recording altogether.
            if (!ValueConverter.toBoolean(requestedHistory?.get("requestedHistory") ?: false)) {
                // Later puts overwrite earlier ones. With contentId "5" and an outLink query id of
                // "9", the id sent is the one from the link.
                val customParameters: MutableMap<String, Any> = LinkedHashMap()
                customParameters["id"] = contentId
                customParameters["outlink"] = outLink
                customParameters["module_id"] = moduleId
                if (requestedHistory != null) {
                    customParameters.putAll(requestedHistory)
                }
                customParameters.putAll(RouteUtils.parseQueryParams(outLink))
                DebugLog.i(TAG, GsonUtil.toJson(customParameters))
                // The empty success lambda means no reply from the "browserHistory" route is used.
                RouteUtils.send(
                    "browserHistory",
                    GsonUtil.toJson(customParameters)
                ) {}
            }
        }

        /**
         * 跳转原生扫描页面
         */
        fun goToNativeScan() {
            DebugLog.i(TAG, "goToNativeScan")
            val activity = AppContext.instance().currentActivity()
            // Opens the same scan route as scanQRCode but without the disableGoResult extra, and
            // leaves CallbackHolder untouched.
            ARouter.getInstance().build("/scan/ScanStyle1").navigation(activity)
        }

        /**
         * 打开评论页
         */
        fun openCommentPage(context: Context, params: MutableMap<String, Any>) {
            // Changes the caller's map in place: the page becomes transparent, and a transition is
            // added only when none was given.
            params["pageTransparent"] = "1"
            params["pageTransition"] = params["pageTransition"] ?: PageTransition.none.name
            PushRouter.navigateWithParams("hmas://comment/f_hmas_comment", context, params)
        }

        /**
         * 打开评论输入页
         */
        fun openCommentInputPage(context: Context, params: MutableMap<String, Any>) {
            // Same parameter defaults as openCommentPage, for the comment input route.
            params["pageTransparent"] = "1"
            params["pageTransition"] = params["pageTransition"] ?: PageTransition.none.name
            PushRouter.navigateWithParams("hmas://comment/f_hmas_comment_input", context, params)
        }

        /**
         * 打开分享页
         */
        fun openSharePage(context: Context, params: MutableMap<String, Any>) {
            // Same parameter defaults as openCommentPage, for the share page route.
            params["pageTransparent"] = "1"
            params["pageTransition"] = params["pageTransition"] ?: PageTransition.none.name
            PushRouter.navigateWithParams("hmas://share/f_hmas_share", context, params)
        }

        /**
         * 在当前页面打开路由
         */
        fun openNativeRoute(route: String) {
            // Navigates on the current activity from AppContext, with no extra parameters.
            PushRouter.navigate(route, AppContext.instance().currentActivity())
        }

        /**
         * 百度经纬度坐标转国测局坐标
         *
         * @param bd_lon 百度经度
         * @param bd_lat 百度纬度
         * @return 国测局经纬度坐标，分别是 lon和lat
         */
        fun convertBdToGcj(bd_lon: Double, bd_lat: Double): Map<String, Double> {
            // Subtracts fixed offsets, moves to polar form, perturbs the radius and the angle with
            // small sine and cosine terms, then converts back to x and y. The map holds "lon" and
            // "lat".
            val x_pi = 3.14159265358979324 * 3000.0 / 180.0
            val x = bd_lon - 0.0065
            val y = bd_lat - 0.006
            val z = sqrt((x * x + y * y).toDouble()) - 0.00002 * sin(y * x_pi)
            val theta = atan2(y, x) - 0.000003 * cos(x * x_pi)
            val gg_lng = z * cos(theta)
            val gg_lat = z * sin(theta)
            val data: MutableMap<String, Double> = HashMap()
            data["lon"] = gg_lng
            data["lat"] = gg_lat
            return data
        }

        /**
         * 使用高德地图导航到终点
         * @param context 上下文
         * @param params 包含终点坐标 eLatitude、eLongitude
         */
        fun navigateByAmap(context: Context, params: org.json.JSONObject) {
            //判断是否安装高德地图
            if (isPackageInstalled(context, "com.autonavi.minimap")) {
                val eLatitude = params.optString("eLatitude")
                val eLongitude = params.optString("eLongitude")
                val gcjLocation = convertBdToGcj(eLongitude.toDouble(), eLatitude.toDouble())
                val lat = gcjLocation["lat"].toString()
                val lon = gcjLocation["lon"].toString()
                val str = StringBuffer("androidamap://navi?sourceApplication=")
                str.append("yitu8_driver").append("&lat=").append(lat).append("&lon=")
                    .append(lon).append("&dev=").append(0).append("&style=")
                    .append(0)
                // The URI is handed to the installed map package through ACTION_VIEW; the start
                // coordinates are not used.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(str.toString()))
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.setPackage("com.autonavi.minimap")
                context.startActivity(intent)
            } else {
                //未安装
                ToastUtil.showToastRes(BaseR.string.hmas_please_install_amap_client_first)
            }
        }

        /**
         * 使用百度地图导航到终点
         * @param context 上下文
         * @param params 包含终点坐标 eLatitude、eLongitude
         */
        fun navigateByBaiduMap(context: Context, params: org.json.JSONObject) {
            //判断是否安装百度地图
            if (isPackageInstalled(context, "com.baidu.BaiduMap")) {
                // Only the end latitude and longitude enter the URI, passed as text without
                // conversion.
                val sLatitude = params.optString("sLatitude")
                val sLongitude = params.optString("sLongitude")
                val eLatitude = params.optString("eLatitude")
                val eLongitude = params.optString("eLongitude")
                val sb = StringBuffer("baidumap://map/navi?")
                sb.append("location=")
                    .append(eLatitude).append(",")
                    .append(eLongitude).append("&type=TIME")
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(sb.toString()))
                // setPackage limits the intent to the package checked by isPackageInstalled above.
                intent.setPackage("com.baidu.BaiduMap")
                context.startActivity(intent)
            } else {
                //未安装
                ToastUtil.showToastRes(BaseR.string.hmas_please_install_baidu_map_client_first)
            }
        }

        /**
         * 按 sign 和 keyPath 读取配置中的值
         */
        fun getAppConfig(arguments: com.alibaba.fastjson.JSONObject?): String {
            DebugLog.i(TAG, "hmasGetAppConfig------》" + arguments?.toJSONString())
            if (arguments != null) {
                // The sign defaults to "main", and a trailing ".json" is removed, so "theme.json"
                // reads the "theme" config.
                var sign = "main"
                if (arguments.containsKey("sign")) {
                    sign = arguments.getString("sign")
                    sign = sign.replace(".json", "")
                }
                try {
                    val configJson = loadConfigJson(sign)
                    // Gson parses numbers in a plain Map as Double, so {"a":{"b":3}} with keyPath
                    // "a/b" returns 3.0.
                    var tempMap = GsonUtil.fromJson(configJson, Map::class.java)
                    if (arguments.containsKey("keyPath")) {
                        var resultData: Any? = null
                        val keyPath = arguments.getString("keyPath")
                        val keyPathArray = keyPath.split("/")
                        for (i in keyPathArray.indices) {
                            val temp = tempMap[keyPathArray[i]]
                            // A non-map segment leaves tempMap at the same level. With
                            // {"a":1,"b":2}, keyPath "a/b" therefore returns 2.0.
                            if (temp is Map<*, *>) {
                                tempMap = temp
                            }
                            if (i == keyPathArray.size - 1) {
                                resultData = temp
                            }
                        }
                        DebugLog.i(
                            TAG, "hmasGetAppConfig------》$resultData"
                        )
                        // Only a keyPath request returns the found value. Without keyPath, a
                        // missing config or any exception falls through to the null result.
                        return GsonUtil.toJson(mapOf("result" to resultData))
                    }
                } catch (ex: Exception) {
                }
            }
            return GsonUtil.toJson(mapOf("result" to null))
        }

        /**
         * 打开登录页面
         */
        fun openLoginPage(map: Map<String, Any>? = null) {
            // Login always opens with the present transition; a null result from appendParams
            // keeps the base path.
            var path = "hmas://builtin/f_buildin_login?pageTransition=present"
            if (map != null) {
                val data = UrlUtils.appendParams(path, map)
                if (data != null) {
                    path = data
                }
            }
            PushRouter.navigate(path, AppContext.instance().currentActivity())
        }

        /**
         * 在主线程发起支付，支付结果通过回调返回
         */
        fun startPaymentOnMainThread(data: String, callback: (String) -> Unit) {
            // Posts to the main looper, so the lifecycle observer is registered on the main
            // thread.
            Handler(Looper.getMainLooper()).post {
                SafeExecutor.execute {
                    // The current time in milliseconds is both the event-channel key and the
                    // PayRequest key, which ties the payment result to this callback.
                    val key = System.currentTimeMillis().toString()
                    val activity = AppContext.instance().currentActivity
                    // Without a current activity, the payment still starts, but no observer
                    // delivers its result.
                    if (activity != null) {
                        EventChannel.get(key, org.json.JSONObject::class.java, false)
                            .observe(activity as LifecycleOwner) { json: org.json.JSONObject? ->
                                if (json != null) {
                                    DebugLog.i(TAG, "-----appCommonPay------->$json")
                                    callback(json.toString())
                                }
                            }
                    }
                    val jsonObject = org.json.JSONObject(data)
                    var channel: String? = null
                    // "weixin" and any unknown channel map to "WeChatPay", and "alipay" stays
                    // "alipay"; without a "channel" field, no payment starts.
                    if (jsonObject.has("channel")) {
                        channel = when (jsonObject.getString("channel")) {
                            "weixin" -> "WeChatPay"
                            "alipay" -> "alipay"
                            else -> "WeChatPay"
                        }
                    }
                    if (channel != null) {
                        PayManager.pay(channel, PayRequest(key, data))
                    }
                }
            }
        }

        fun getCurrentLanguageSign(): String {
            // The saved language (else the configured default sign) is matched. The result is the commonSign of the
            // first match, or "" when nothing matches or the list is missing.
            isFollowSystemLanguage()
            // The isFollowSystemLanguage result is discarded here; the call only writes its log
            // line. For example, saved "zh" with list entry sign "zh", commonSign "zh-CN" gives
            // "zh-CN".
            var commonSign = ""
            val defaultSign = ConfigCenter.getMainJsonModel()?.multilingual?.defaultLanguageSign ?: ""
            // getCurrentCommonLanguageSign already blocks on its own runBlocking, so this call
            // holds the thread until the store read finishes.
            val savedLanguageSign = runBlocking {
                return@runBlocking getCurrentCommonLanguageSign(defaultSign) ?: defaultSign
            }
            DebugLog.v(TAG, "获取当前语言sign : $savedLanguageSign")
            val languageList = ConfigCenter.getMainJsonModel()?.multilingual?.languageList
            if (languageList != null) {
                val savedLanguage = languageList.filter {
                    DebugLog.v(TAG, "支持语言标识${it.sign}  ==  获取当前语言sign : $savedLanguageSign")
                    it.sign == savedLanguageSign
                }
                if (savedLanguage.isNotEmpty()) {
                    savedLanguage[0].commonSign?.let { commonSign = it }
                }
            }
            DebugLog.v(TAG, "获取当前通用语言sign : $commonSign")
            return commonSign
        }

        fun isFollowSystemLanguage(): Boolean {
            // The config default counts as following only when followSystem is exactly "1"; a
            // stored preference overrides it.
            val defaultState =
                ConfigCenter.getMainJsonModel()?.multilingual?.followSystem == "1"
            val options =
                PreferenceStore.getBoolean("flutter.hmas_languageFollowSystem", defaultState)
            DebugLog.v(TAG, "是否跟随系统 : $options")
            return options
        }

        /**
         * Returns the font entry for key as text, or "" when fontList or the key is missing. The
         * value must be a JSON primitive for asString.
         */
        fun getFontValue(key: String): String {
            ConfigCenter.getMainJsonModel()?.fontList?.let { fontList ->
                if (fontList.has(key)) {
                    return fontList.get(key).asString
                }
            }
            return ""
        }

        fun getLocalFontPath(fontName: String): String {
            val fontPath = ConfigCenter.getFontPath()
            // A file already present in the font folder is returned without copying.
            val destPath = "$fontPath${File.separator}$fontName"
            if (ImageSaver.exists(destPath)) {
                return destPath
            }
            //比较assets与drawable目录下是否有需要的资源,有就复制到指定目录去
            val drawableName = fontName.split(".")[0]
            val context = BaseApplication.getInstance()
            // Tries drawable first, by the name before the first dot, then assets "font/<name>".
            // destPath is returned even if both copies fail.
            if (!ImageSaver.copyFromDrawable(context, drawableName, fontPath, fontName)) {
                ImageSaver.copyFromAssets(context, "font${File.separator}$fontName", fontPath, fontName)
            }
            return destPath
        }

        /**
         * 显示导航弹出框
         * @param context 上下文
         * @param params 导航坐标参数
         */
        fun showNavigationPopup(context: Context, params: org.json.JSONObject) {
            //设置contentView
            val contentView = LayoutInflater.from(context).inflate(
                R.layout.popview_select_navigation, null
            )
            // The popup fills the screen. Tapping the root view or cancel dismisses it without
            // navigating.
            val popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            contentView.findViewById<View>(R.id.mod_wisdom_rl_manage_main)!!.setOnClickListener {
                popupWindow.dismiss()
            }

            /**
             * 取消按钮
             */
            contentView.findViewById<View>(R.id.manage_button_cancel)!!.setOnClickListener {
                popupWindow.dismiss()
            }
            // The reused layout's amend-site view becomes the first map navigation button and the
            // delete-site view the second, with new labels.
            val amapNavigation = contentView.findViewById<TextView>(R.id.mod_map_tv_amend_site)!!
            amapNavigation.text = StringUtils.getResourceString(
                BaseR.string.hmas_amap_navigation
            )
            amapNavigation.setOnClickListener {
                navigateByAmap(context, params)
            }
            val baiduNavigation = contentView.findViewById<TextView>(R.id.mod_map_tv_delete_site)!!
            // 设置备注名称隐藏
            contentView.findViewById<View>(R.id.mod_map_tv_set_remark_name)!!.setVisibility(View.GONE)
            baiduNavigation.text =
                StringUtils.getResourceString(BaseR.string.hmas_baidu_navigation)
            baiduNavigation.setOnClickListener {
                navigateByBaiduMap(context, params)
            }
            // context must be an Activity, or the cast throws ClassCastException. The popup is
            // anchored to the current focus at the bottom.
            popupWindow.showAtLocation((context as Activity).currentFocus, Gravity.BOTTOM, 0, 0)
        }

        /**
         * 将字体缩放固定为 1
         */
        fun fixFontScale(res: Resources) {
            val configuration = res.configuration
            // Above SDK 23, updateConfiguration runs on every call; at 23 and below, it runs only
            // when the scale differed from 1.
            if (Build.VERSION.SDK_INT > 23) {
                if (configuration.fontScale != 1f) configuration.fontScale = 1f
                @Suppress("DEPRECATION")
                res.updateConfiguration(configuration, res.displayMetrics)
            } else if (configuration.fontScale != 1f) {
                configuration.fontScale = 1f
                @Suppress("DEPRECATION")
                res.updateConfiguration(configuration, res.displayMetrics)
            }
        }

        /**
         * 从 assets/global 中读取图片
         */
        fun getGlobalAssetBitmap(resourceName: String): Bitmap? {
            val context = BaseApplication.getInstance()
            val assetManager = context.assets

            val assetDir = "global"

            // 检查 assets 中是否存在指定图片
            val fileList = try {
                // A listing failure is treated like an empty folder.
                assetManager.list(assetDir) ?: emptyArray()
            } catch (e: Exception) {
                emptyArray()
            }

            // A name not found in assets/global gives null, without trying to open it.
            if (!fileList.contains(resourceName)) {
                return null // 文件不存在
            }

            // A decode or read failure also gives null; use closes the stream in both cases.
            return try {
                val path = assetDir + File.separator + resourceName
                assetManager.open(path).use { inputStream ->
                    BitmapFactory.decodeStream(inputStream)
                }
            } catch (e: Exception) {
                null // 读取失败
            }
        }
    }


    /**
     * Updates LocationManager with the fix, then resumes once with a JSON of coordinates and
     * address parts. A second callback for the same continuation would throw
     * IllegalStateException.
     */
    private class LocationJsonCallback(private val continuation: Continuation<String>) : (LocationInfo) -> Unit {
        override fun invoke(locationInfo: LocationInfo) {
            ec.LocationManager.update(locationInfo)
            val json = JSONObject()
            json.put("longitude", locationInfo.longitude)

            json.put("latitude", locationInfo.latitude)

            json.put("province", locationInfo.province)

            json.put("city", locationInfo.city)

            json.put("area", locationInfo.area)

            json.put("street", locationInfo.street)

            json.put("address", locationInfo.address)

            continuation.resume(json.toString())
        }
    }
    /**
     * Returns the first picked image's path and base64 data as JSON. A cancel or a JSONException
     * resumes with "".
     */
    private class ImagePickCallback(private val continuation: Continuation<String>) :
        OnResultCallbackListener<LocalMedia> {
        override fun onResult(result: ArrayList<LocalMedia>?) {
            try {
                // A null list or an empty list gives an empty path.
                val imagePath = result?.getOrNull(0)?.availablePath ?: ""
                // A blank path returns without resuming, so a caller suspended on this
                // continuation stays suspended.
                if (imagePath.isBlank())
                    return
                val returnJsonObject = JSONObject()

                returnJsonObject.put("imagePath", imagePath)

                val imageBase64 = ImageSaver.toBase64(imagePath)

                returnJsonObject.put("imageData", imageBase64)

                continuation.resume(returnJsonObject.toString())
            } catch (e: JSONException) {
                continuation.resume("")
            }
        }

        override fun onCancel() {

            continuation.resume("")

        }
    }
    /**
     * Decodes the downloaded file and saves it to the gallery. refreshGallery is passed through to
     * ImageSaver, and callback gets the save result.
     */
    private class ImageDownloadObserver(
        private val bitmap: Ref.ObjectRef<Bitmap?>,
        private val callback: (Boolean) -> Unit,
        private val context: Context,
        private val refreshGallery: Boolean
    ) : DownloadObserver<File> {
        override fun onSubscribe() {
            DebugLog.info("ConfigCenter", "downloadWithUrl -- onSubscribe")
        }

        override fun onNext(file: File) {
            DebugLog.info("ConfigCenter", "downloadWithUrl -- onNext")

            // The decoded bitmap is kept in the shared holder created by download2Gallery, which
            // replaces its initial null.
            bitmap.element = BitmapFactory.decodeFile(file.path)
            if (bitmap.element != null) {
                try {
                    ImageSaver.saveToGallery(
                        context,
                        bitmap.element!!,
                        refreshGallery,
                        BooleanResultCallback(callback)
                    )
                } catch (e: Exception) {
                    callback(false)
                }
            } else {
                // A file that does not decode as an image reports false.
                callback(false)
            }


        }

        override fun onComplete() {
            DebugLog.info("ConfigCenter", "downloadWithUrl -- onComplete")
        }

        override fun onError(e: Throwable) {
            // Download errors are only logged here; callback is not called.
            DebugLog.info("ConfigCenter", "downloadWithUrl -- onError： $e")
        }
    }
    /**
     * Passes the save result through to the wrapped callback unchanged.
     */
    private class BooleanResultCallback(private val onResult: (Boolean) -> Unit) : (Boolean) -> Unit {
        override fun invoke(success: Boolean) {

            onResult(success)

        }
    }


}
