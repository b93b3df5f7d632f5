package app.common

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.content.Context
import android.text.TextUtils
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.blankj.utilcode.util.UtilsTransActivity
import com.blankj.utilcode.util.i_2
import com.bumptech.glide.Glide
import com.zenbefen.android.lib_architecture.framework.ConfigCenter
import com.zenbefen.android.lib_architecture.model.ShareModel
import com.zenbefen.android.lib_base.R
import app.common2.ImageSaver
import app.common2.ResUtils
import app.common2.ToastUtil
import app.debuglog.DebugLog
import app.download.DownloadObserver
import app.image.ImageFetcher
import app.permission.PermissionSettings
import app.service.LocationInfo
import app.share.ShareContentType
import app.share.ShareHelper
import app.share.ShareType
import lf.b0_2
import com.luck.picture.lib.entity.LocalMedia
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.internal.Ref

/**
 * Stateless holder: every entry point lives in the companion object, so callers use
 * CommonMethods.xxx without an instance.
 */
class CommonMethods {

    companion object {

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
            // Shared with the observer, which stores the decoded bitmap in it. It starts null, so
            // a file that fails to decode leaves it null and the callback gets false.
            val bitmap = Ref.ObjectRef<Bitmap?>()
            bitmap.element = null

            // Asynchronous. The callback gets false when the file can't be decoded or saving
            // throws; otherwise it gets the result of saveToGallery.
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
            // Same flow as download2Gallery, but refreshGallery is false, so saveToGallery is
            // asked not to refresh the gallery.
            val bitmap = Ref.ObjectRef<Bitmap?>()
            bitmap.element = null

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
        private class LocationRationaleDialog : i_2.c_2 {
            /**
             * Agree passes true to shouldRequest and Cancel passes false; the title and message
             * describe the location request.
             */
            override fun a(
                activity: UtilsTransActivity,
                list: MutableList<String>,
                shouldRequest: i_2.c_2.a_2
            ) {
                AlertDialog.Builder(activity)
                    .setTitle(ResUtils.getResourceString(R.string.hmas_permission_apply))
                    .setMessage(ResUtils.getResourceString(R.string.hmas_location_permissions_are_required_to_obtain_location_information))
                    .setPositiveButton(
                        (ResUtils.getResourceString(R.string.hmas_agree)),
                        { _, _ -> shouldRequest.a(true) })
                    .setNegativeButton((ResUtils.getResourceString(R.string.hmas_cancel)),
                        { _, _ -> shouldRequest.a(false) })
                    .show()
            }
        }
        /**
         * Resumes the suspended request once on each path: true only when allGranted, false
         * otherwise.
         */
        private class LocationPermissionCallback(
            private val continuation: Continuation<Boolean>,
            private val activity: Activity,
            private val permissions: Array<String>
        ) : i_2.g_2 {
            override fun a(
                allGranted: Boolean,
                grantedList: MutableList<String>,
                deniedForeverList: MutableList<String>,
                deniedList: MutableList<String>
            ) {
                if (allGranted) {
                    continuation.resume(true)
                } else {
                    // On a permanent denial, a toast built from the same permission array explains
                    // the settings step before i_2.w() runs; the result is still false.
                    if (deniedForeverList.isNotEmpty()) {
                        DebugLog.info("CommonMethods", "前往系统设置")
                        ToastUtil.showToast(
                            PermissionSettings.buildSettingsText(
                                activity,
                                permissions
                            )
                        )
                        i_2.w()
                        continuation.resume(false)
                    } else {
                        continuation.resume(false)
                    }
                }
            }
        }
        /**
         * Coarse and fine location are requested together, and true needs both. Nothing already
         * denied means an immediate true with no dialog or prompt.
         */
        suspend fun requestLocationPermissions(activity: Activity): Boolean {
            val permissions = arrayOf(
                PERMISSION_ACCESS_COARSE_LOCATION,
                PERMISSION_ACCESS_FINE_LOCATION
            )
            val needsRequest = PermissionManager.getDeniedPermissions(
                true,
                *permissions
            )
            if (needsRequest.isEmpty()) return true

            // Suspends until LocationPermissionCallback resumes the continuation.
            return suspendCoroutine { continuation ->
                i_2.w(
                    *permissions
                )
                    .s(activity, LocationRationaleDialog())
                    .v(
                        LocationPermissionCallback(
                            continuation,
                            activity,
                            permissions
                        )
                    )
                    .x()
            }
        }

        /**
         * Same two-button pattern as the location dialog, with the read/write storage message.
         */
        private class StorageRationaleDialog : i_2.c_2 {
            override fun a(
                activity: UtilsTransActivity,
                list: MutableList<String>,
                shouldRequest: i_2.c_2.a_2
            ) {
                AlertDialog.Builder(activity)
                    .setTitle(ResUtils.getResourceString(R.string.hmas_permission_apply))
                    .setMessage(ResUtils.getResourceString(R.string.hmas_apply_read_write_permissions_tip))
                    .setPositiveButton(
                        (ResUtils.getResourceString(R.string.hmas_agree)),
                        { _, _ -> shouldRequest.a(true) })
                    .setNegativeButton((ResUtils.getResourceString(R.string.hmas_cancel)),
                        { _, _ -> shouldRequest.a(false) })
                    .show()
            }
        }
        /**
         * Same outcome rules as LocationPermissionCallback, applied to the storage pair.
         */
        private class StorageGrantCallback(
            private val continuation: Continuation<Boolean>,
            private val activity: Activity,
            private val permissions: Array<String>
        ) : i_2.g_2 {
            override fun a(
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
                            PermissionSettings.buildSettingsText(
                                activity,
                                permissions
                            )
                        )
                        i_2.w()
                        continuation.resume(false)
                    } else {
                        continuation.resume(false)
                    }
                }
            }
        }
        /**
         * Write and read storage are requested together. If neither is denied this returns true
         * without showing anything.
         */
        suspend fun requestStoragePermissions(activity: Activity): Boolean {
            val writePermission = PERMISSION_WRITE_EXTERNAL_STORAGE
            val readPermission = PERMISSION_READ_EXTERNAL_STORAGE
            val needsRequest = PermissionManager.getDeniedPermissions(
                true,
                writePermission,
                readPermission
            )
            if (needsRequest.isEmpty()) {
                return true
            }

            return suspendCoroutine { continuation ->
                i_2.w(
                    writePermission,
                    readPermission
                )
                    .s(activity, StorageRationaleDialog())
                    .v(
                        StorageGrantCallback(
                            continuation,
                            activity,
                            arrayOf(writePermission, readPermission)
                        )
                    )
                    .x()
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
            // The model is built synchronously on the calling thread, and the networkURL branch
            // waits on a Glide future. Sharing only starts once building finishes.
            ShareParamsBuilder(
                params,
                activity,
                ShareStartAction(activity, onError, onDone)
            ).invoke()
        }

        /**
         * Anything thrown while starting the share goes to onError, and onDone is then not called.
         */
        private class ShareStartAction(
            private val activity: Activity,
            private val onError: (Throwable) -> Unit,
            private val onDone: () -> Unit
        ) : (ShareModel) -> Unit {
            override fun invoke(shareModel: ShareModel) {
                try {
                    ShareHelper.share(activity, shareModel, ShareResultCallback(onDone))
                } catch (e: Throwable) {
                    onError(e)
                }
            }
        }
        private class ShareResultCallback(
            private val onDone: () -> Unit
        ) : (Boolean) -> Unit {
            /**
             * success is ignored: reportTaskTrigger and onDone run for every result, including a
             * failed or cancelled share.
             */
            override fun invoke(success: Boolean) {
                reportTaskTrigger()

                onDone()
            }
        }
        private class ShareParamsBuilder(
            private val params: Map<String, String>,
            private val activity: Activity,
            private val onBuilt: (ShareModel) -> Unit
        ) : () -> Unit {
            override fun invoke() {
                val shareModel = ShareModel()
                // Parsed first because the branch below (fixed card image versus per-request
                // image) depends on whether the type is Image.
                val contentType = ShareContentType.parse(params["contentType"])
                shareModel.contentType = contentType


                // content layout
                params["shareTitle"]?.let { shareModel.title = it }
                params["shareBrief"]?.let { shareModel.description = it }
                params["shareLink"]?.let { shareModel.shareUrl = it }
                params["shareImageURL"]?.let { shareModel.shareImageURL = it }

                // share type
                val shareType = ShareType.parse(params["shareType"])
                shareModel.shareType = shareType
                // shareType must parse to a non-null value; brandOf receives it through !!.
                shareModel.brand = ShareType.brandOf(shareModel.shareType!!)


                //分享w卡片图片
                var shareCardImage = ""
                // A configured, non-empty shareFixedImage overrides the request's image fields for
                // every content type except Image.
                val property = ConfigCenter.getMainJsonModel()?.basicProperty
                    ?.takeIf { it.has("shareFixedImage") }
                    ?.get("shareFixedImage")?.asString
                if (!property.isNullOrEmpty()) shareCardImage = property
                if (shareCardImage.isNotEmpty() && shareModel.contentType != ShareContentType.Image) {
                    // Resource path "/res" and shareFixedImage "card.png" give
                    // "/res/images/global/card.png". With no resource path, the image is read from
                    // the global assets instead.
                    val path = ConfigCenter.getResourcePath()?.takeIf { it.isNotEmpty() }?.let {
                        ConfigCenter.getResourcePath() + File.separator + "images" + File.separator + "global" + File.separator + shareCardImage
                    } ?: ""

                    val bitmap = if (path.isEmpty()) {
                        getGlobalAssetBitmap(shareCardImage)
                    } else {
                        BitmapFactory.decodeFile(path)
                    }
                    // Any failed decode falls back to the app icon.
                    val shareBitmap = bitmap ?: BitmapFactory.decodeResource(
                        activity.resources,
                        com.zenbefen.android.lib_architecture.R.mipmap.appicon
                    )

                    shareModel.thumbData = shareBitmap
                    shareModel.shareImage = shareBitmap
                } else {
                    // shared image
                    params["shareImageAbsPath"]?.let {
                        shareModel.shareImageAbsPath = it
                        shareModel.shareImage = BitmapFactory.decodeFile(it)
                        shareModel.thumbData = BitmapFactory.decodeFile(it)
                    }
                    // thumbnail型
                    val shareImageType = params["shareImageType"]!!
                    // No image URL and a type other than "absPath" means the app icon stands in.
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
                            // A pure-image QQ share needs a local file, so the icon is written to
                            // the cache dir under a name built from System.currentTimeMillis()
                            // plus ".png".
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
                        // "networkURL" and "absPath" are checked independently. Any other value
                        // leaves the image fields as set so far.
                        if (shareImageType == "networkURL") {
                            val bitmap = try {
                                // The "http" prefix also matches "https"; other values are read
                                // through ImageFetcher.
                                if (shareModel.shareImageURL!!.startsWith("http")) {
                                    //glide
                                    val imageUrl = shareModel.shareImageURL!!
                                    // Asks CacheUtils for a 100 by 100 variant, which is enough
                                    // for a share thumbnail.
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
                                // Any exception while loading, whether from Glide or ImageFetcher,
                                // falls back to the app icon.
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
                                // Same QQ pure-image rule as above, applied to the fetched bitmap.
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
                        // With a non-http shareImageURL and a non-empty shareLink, the URL is read
                        // as a local file, and the content type becomes Image whatever was parsed.
                        if (shareImageType == "absPath") {
                            if (shareModel.shareImageURL != null && !shareModel.shareImageURL!!.startsWith(
                                    "http"
                                ) && !TextUtils.isEmpty(shareModel.shareUrl)
                            ) {
                                shareModel.shareImage =
                                    BitmapFactory.decodeFile(shareModel.shareImageURL)
                                shareModel.thumbData =
                                    BitmapFactory.decodeFile(shareModel.shareImageURL)
                                shareModel.contentType = ShareContentType.Image
                            }
                        }
                    }
                }

                // Runs on every path once the fields are set, even when decoded bitmaps are null.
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
            // Null while the view isn't attached. Every edge then reaches toInt as null with
            // default 0.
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
            // Locale.CHINA keeps the output independent of the device locale. A new formatter per
            // call avoids sharing SimpleDateFormat, which isn't thread-safe.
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
            // A null context counts as not installed.
            if (context == null) {
                return false
            }
            return try {
                // getPackageInfo throws when the package is absent, and any exception counts as
                // not installed.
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
            // Without a current activity provider nothing runs, and neither onSuccess nor onError
            // is called.
            val contextProvider = CurrentActivityProvider.current()
            if (contextProvider != null) {
                DslJsonBuilder(
                    contextProvider.fetchActivity(),
                    false,
                    onSuccess,
                    onError,
                    dslJsonString,
                    null
                )
            }
        }

        /**
         * Returns null when the asset can't be opened (logged) or doesn't decode. use closes the
         * stream either way.
         */
        fun getGlobalAssetBitmap(image: String): Bitmap? {
            var bitmap: Bitmap? = null
            try {
                NodeUtils.openGlobalAssets(image).use { stream ->
                    bitmap = BitmapFactory.decodeStream(stream)
                }
            } catch (e: IOException) {
                DebugLog.d(TAG_COMMON, "get gloabal assets file fail:$image")
            }
            return bitmap
        }


    }


    /**
     * Resumes with a JSON string holding seven location keys. A null field is left out, since
     * JSONObject.put with null removes the key.
     */
    private class LocationJsonCallback(private val continuation: Continuation<String>) : (LocationInfo) -> Unit {
        override fun invoke(locationInfo: LocationInfo) {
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
     * Only the first picked item is used. The result JSON has imagePath and its Base64 data as
     * imageData.
     */
    private class ImagePickCallback(private val continuation: Continuation<String>) :
        b0_2<LocalMedia> {
        override fun a(result: ArrayList<LocalMedia>?) {
            try {
                // A null list, an empty list or a null from I() all give an empty path.
                val imagePath = result?.getOrNull(0)?.I() ?: ""
                if (imagePath.isBlank())
                    return
                val returnJsonObject = JSONObject()

                returnJsonObject.put("imagePath", imagePath)

                val imageBase64 = ImageSaver.toBase64(imagePath)

                returnJsonObject.put("imageData", imageBase64)

                continuation.resume(returnJsonObject.toString())
            } catch (e: JSONException) {
                // A JSON failure resumes with an empty string, the same value cancel gives.
                continuation.resume("")
            }
        }

        override fun onCancel() {

            continuation.resume("")

        }
    }
    /**
     * Each onNext decodes the downloaded file and saves it to the gallery; the other events only
     * log.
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
                callback(false)
            }


        }

        override fun onComplete() {
            DebugLog.info("ConfigCenter", "downloadWithUrl -- onComplete")
        }

        override fun onError(e: Throwable) {
            DebugLog.info("ConfigCenter", "downloadWithUrl -- onError： $e")
        }
    }
    /**
     * Forwards the save result unchanged.
     */
    private class BooleanResultCallback(private val onResult: (Boolean) -> Unit) : (Boolean) -> Unit {
        override fun invoke(success: Boolean) {

            onResult(success)

        }
    }


}
