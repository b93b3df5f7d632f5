package app.common

import android.app.Activity
import android.content.DialogInterface
import android.view.Gravity
import com.blankj.utilcode.util.PermissionUtils
import com.zenbefen.android.lib_architecture.model.TaskTriggerModel
import com.zenbefen.android.lib_architecture.model.VersionUpdateBean
import com.zenbefen.android.lib_base.base.BaseApplication
import com.luck.picture.lib.entity.LocalMedia
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import lf.b0_2
import app.debuglog.DebugLog
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import permission.PermissionHelper
import storage.EventReporter
import app.common2.GsonUtil
import app.common2.ImageSaver
import app.common2.ToastUtil

class CommonMethods {
    companion object {
        private const val TAG = "CommonMethods"

        val emptyCallback: (Any?) -> Unit = {}

        fun forwardPermissionResult(permissionResult: (Boolean) -> Unit): (Boolean) -> Unit =
            { permissionResult(it) }

        /** Requests calendar access once the explanation dialog is confirmed. */
        fun calendarPermissionCallback(permissionResult: (Boolean) -> Unit = {}): PermissionHelper.Callback =
            object : PermissionHelper.Callback {
                override fun confirm() {
                    // The caller receives true only when every requested permission was granted.
                    PermissionUtils.permission("CALENDAR")
                        .callback { isAllGranted, granted, deniedForever, denied ->
                            permissionResult(isAllGranted)
                        }
                        .request()
                }

                override fun cancel() {
                    // Declining the explanation reports false, so the caller gets an answer on
                    // both paths.
                    permissionResult(false)
                }
            }

        /** Reports the recorded file as JSON, or an error text when nothing was recorded. */
        fun recordCallback(result: (String) -> Unit): AudioRecorder.RecordCallback =
            object : AudioRecorder.RecordCallback {
                override fun onComplete(path: String?) {
                    // A null path means no recording exists. The caller then receives text with an
                    // "error:" prefix instead of JSON, so it must check the prefix before parsing.
                    if (path == null) {
                        result("error:\u8bf7\u5148\u5f55\u97f3")
                        return
                    }
                    val map = HashMap<String, Any?>()
                    // The duration is read from the shared recorder instance after completion, not
                    // from the callback arguments.
                    map["audioDuration"] = AudioRecorder.getInstance(BaseApplication.getContext()).recordDuration()
                    map["audioData"] = fileToBase64(path)
                    map["localPath"] = path
                    result(GsonUtil.toJson(map))
                }

                override fun onStart() {}
            }

        fun taskTriggerResultHandler(): (TaskTriggerModel) -> Unit = { result ->
            DebugLog.info(TAG, result.toString())
            if (result.error_code == 0 || result.error_code == 200) {
                ToastUtil.show(result.result.template.template_notice, Gravity.CENTER)
            }
        }

        fun taskTriggerErrorHandler(): (Throwable) -> Unit = { throwable ->
            DebugLog.error(TAG, "share taskTrigger failed !!! " + throwable.message)
        }

        /** Shows the update dialog when the server reports a new version. */
        fun versionUpdateHandler(activity: Activity, updateResult: (Boolean) -> Unit): (VersionUpdateBean) -> Unit =
            { newVersion ->
                DebugLog.info(TAG, "checkoutVersionUpdate - onNext")
                val hasUpdate = if (newVersion.error_code == 200 && newVersion.result?.is_update == "1") {
                    showVersionUpdateDialog(activity, newVersion.result)
                    true
                } else {
                    false
                }
                updateResult(hasUpdate)
            }

        fun versionUpdateErrorHandler(onError: (Throwable) -> Unit = {}): (Throwable) -> Unit = {
            DebugLog.info(TAG, "checkoutVersionUpdate - onError: " + it.message)
            onError(it)
        }

        fun chooseImagePermissionCallback(count: Int): PermissionHelper.Callback =
            object : PermissionHelper.Callback {
                override fun confirm() {
                    // GlobalScope ties this launch to no lifecycle, so the picker is not cancelled
                    // when the caller goes away.
                    GlobalScope.launch {
                        pickImages(count)
                    }
                }

                // Declining the explanation delivers no result to anyone.
                override fun cancel() {}
            }

        fun imageSelectionListener(continuation: Continuation<String>): b0_2<LocalMedia> =
            object : b0_2<LocalMedia> {
                override fun a(result: ArrayList<LocalMedia>?) {
                    continuation.resume(imagesToJson(result))
                }

                // Each path resumes the continuation once, with an empty string on cancel.
                override fun onCancel() {
                    continuation.resume("")
                }
            }

        fun imageCaptureListener(continuation: Continuation<String>): b0_2<LocalMedia> =
            object : b0_2<LocalMedia> {
                override fun a(result: ArrayList<LocalMedia>?) {
                    continuation.resume(imagesToJson(result))
                }

                override fun onCancel() {
                    continuation.resume("")
                }
            }

        /** Builds a JSON array describing the picked images; empty text when none could be added. */
        private fun imagesToJson(result: ArrayList<LocalMedia>?): String {
            val resultArr = JSONArray()
            result?.forEach { media ->
                val jsonObject = JSONObject()
                try {
                    jsonObject.put("filePath", media?.realPath ?: "")
                    jsonObject.put("name", media?.fileName ?: "")
                    // The size is sent as text. A null entry is reported as "0".
                    jsonObject.put("size", (media?.size ?: 0L).toString())
                    jsonObject.put("type", media?.mimeType ?: "")
                    // The image data is blank when the entry is null, its path is blank or
                    // encoding returns null. The other fields are still sent.
                    val imageData = if (media != null) {
                        (if (media.realPath.isNotBlank()) ImageSaver.encodeImage(media.realPath) else "") ?: ""
                    } else {
                        ""
                    }
                    jsonObject.put("imageData", imageData)
                    resultArr.put(jsonObject)
                } catch (e: JSONException) {
                    // entries that fail to serialize are skipped
                }
            }
            // An empty string means nothing usable came back, whether the list was null or empty
            // or every entry failed. Callers cannot tell this apart from a cancel, which also
            // yields an empty string.
            return if (resultArr.length() != 0) resultArr.toString() else ""
        }

        fun videoSelectionListener(continuation: Continuation<String>): b0_2<LocalMedia> =
            object : b0_2<LocalMedia> {
                override fun a(result: ArrayList<LocalMedia>?) {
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

        fun chooseVideoPermissionCallback(): PermissionHelper.Callback =
            object : PermissionHelper.Callback {
                override fun confirm() {
                    GlobalScope.launch {
                        pickVideo()
                    }
                }

                override fun cancel() {}
            }

        fun videoCaptureListener(continuation: Continuation<String>): b0_2<LocalMedia> =
            object : b0_2<LocalMedia> {
                override fun a(result: ArrayList<LocalMedia>?) {
                    val resultArr = JSONArray()
                    result?.forEach { media ->
                        val jsonObject = JSONObject()
                        try {
                            jsonObject.put("size", (media?.size ?: 0L).toString())
                            jsonObject.put("videoData", ImageSaver.encodeVideo(media?.realPath ?: ""))
                            resultArr.put(jsonObject)
                        } catch (e: JSONException) {
                            continuation.resume("")
                        }
                        continuation.resume(jsonObject.toString())
                    }
                }

                override fun onCancel() {
                    continuation.resume("")
                }
            }

        fun getCurrentCommonLanguageSign(defaultLanguage: String): String? {
            // This blocks the calling thread until the stored value has been read.
            val currentSaveLanguage = runBlocking {
                EventReporter.getValue("hmas_savedCurrentLanguage", String::class.java, defaultLanguage)
            }
            // This may be null, as the return type allows, even though a default is supplied.
            return currentSaveLanguage
        }

        fun rationaleConfirmListener(shouldRequest: PermissionUtils.OnRationaleListener.ShouldRequest): DialogInterface.OnClickListener =
            DialogInterface.OnClickListener { _, _ -> shouldRequest.start(true) }

        fun rationaleCancelListener(shouldRequest: PermissionUtils.OnRationaleListener.ShouldRequest): DialogInterface.OnClickListener =
            DialogInterface.OnClickListener { _, _ -> shouldRequest.start(false) }
    }
}
