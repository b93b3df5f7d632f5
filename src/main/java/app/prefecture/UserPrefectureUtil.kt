/*
 * Reads a JSON config string and either opens a configured web page at once or offers a
 * location-based area page. When the config's showAreaDialog is true, it gets the device location,
 * which may first mean asking for location permission, limited by a cycle stored in
 * DataRepository. It then queries an area API with the located area name and shows a tip dialog
 * that opens the returned URL. handleSelectPrefectureFunction picks the branch,
 * applyCycleLocationPermission handles the permission gate, and handlePrefectureUrl does the
 * lookup and navigation.
 */
package app.prefecture

import android.Manifest
import android.content.Context
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.widget.TextView
import androidx.lifecycle.LifecycleCoroutineScope
import app.common.CommonMethods
import app.common.ValueConverter
import app.common2.GsonUtil
import app.common2.SafeExecutor
import app.debuglog.DebugLog
import com.blankj.utilcode.util.PermissionUtils
import com.zenbefen.android.mod_home.R
import config.AppConfig
import dialog.CustomDialog
import kotlinx.coroutines.launch
import net.rentarex.Request
import org.json.JSONObject
import permission.PermissionHelper
import app.permission.PermissionRequester
import app.router.PushRouter
import app.report.DataRepository

class UserPrefectureUtil {
    companion object {
        /**
         * Does nothing when context is null, the config string is empty or the string is not valid
         * JSON; the whole body runs inside SafeExecutor.execute.
         */
        fun handleSelectPrefectureFunction(context: Context?, lifecycleScope: LifecycleCoroutineScope) = SafeExecutor.execute {
            context?.let {
                val value = AppConfig.getString("hmas_selectPrefectureH5Url")
                if (value.isNotEmpty()) {
                    if (GsonUtil.isValidJson(value)){
                        val config = GsonUtil.fromJson(value, Map::class.java)

                        val isShowNativePrefectureDialog = ValueConverter.toBoolean(GsonUtil.getValue(config, "showAreaDialog"))
                        // The cycle arrives as a string, so "24" becomes 24 * 1000 * 60 * 60 =
                        // 86,400,000 ms.
                        val permissionCycleHours = GsonUtil.getStringFromJson(value, "locationPermissionApplicationCycle")
                        //以“小时”为单位，转换为毫秒
                        val permissionCycle =
                            ValueConverter.toLong(permissionCycleHours) * 1000 * 60 * 60;
                        // handlePrefectureUrl appends "&area=" to this value, so it is used as a
                        // URL that already carries a query string.
                        val areaHarvestDialogApi = GsonUtil.getValue(config, "areaHarvestDialogApi").toString()
                        val areaName = GsonUtil.getStringFromJson(value, "areaName")
                        val h5Url = GsonUtil.getStringFromJson(value, "h5Url")
                        if (isShowNativePrefectureDialog) {
                            if (PermissionHelper.hasPermissions(context, PermissionHelper.getLocationPermissions())) {
                                // The location JSON must hold an "area" field, because
                                // handlePrefectureUrl reads it with getString.
                                lifecycleScope.launch {
                                    val locationJson: String = CommonMethods.getLocationJson()
                                    DebugLog.debug("UserPrefectureUtil", locationJson)
                                    handlePrefectureUrl(context, locationJson,true, areaHarvestDialogApi)
                                }
                            } else {
                                applyCycleLocationPermission(context, lifecycleScope, permissionCycle, areaHarvestDialogApi)
                            }
                        } else {
                            // Packs the name and URL into one comma-joined string, which the
                            // non-dialog branch splits at the first comma.
                            handlePrefectureUrl(context, "$areaName,$h5Url",false)
                        }
                    }
                }
            }
        }

        /**
         * With needShowDialog true, data is location JSON and url is the area API. With false,
         * data is "areaName,h5Url" and url is ignored.
         */
        private fun handlePrefectureUrl(context: Context, data: String, needShowDialog: Boolean, url: String = "") = SafeExecutor.execute {
            if (needShowDialog) {
                val json = JSONObject(data)
                val areaName = json.getString("area")
                // A GET request with an empty JSON body. The success lambda reads "url" from the
                // response, and the failure lambda only logs the error message.
                CommonMethods.requestApi("$url&area="+areaName, "GET", JSONObject(),  {
                    SafeExecutor.execute {
                        DebugLog.info("UserPrefectureUtil", it)
                        val json = JSONObject(it)
                        val areaDetailH5Url = json.getString("url")
                        if(!TextUtils.isEmpty(areaDetailH5Url)){
                            if (needShowDialog) {
                                // The page opens only if the user confirms in the dialog. An empty
                                // "url" in the response shows no dialog.
                                showLocationTipDialog(context, "检测到你在${areaName}，是否进入${areaName}专区"){
                                    PushRouter.open(areaDetailH5Url, context)
                                }
                            } else {
                                PushRouter.open(areaDetailH5Url, context)
                            }
                        }
                    }
                }) {
                    it.message?.let { message -> DebugLog.info("UserPrefectureUtil", message) }
                }
            } else {
                val areaName = data.substring(0,data.indexOf(","))
                // Takes everything after the first comma, so data "A,B,C" yields the URL "B,C".
                val areaDetailH5Url = data.substring(data.indexOf(",") + 1)
                // An empty h5Url in the config leads to no navigation.
                if (areaDetailH5Url.isNotEmpty()) {
                    PushRouter.open(areaDetailH5Url, context)
                }
            }
        }

        //按照周期在请求权限，如果过了一个周期才允许弹窗请求，此处时间单位为毫秒
        private fun applyCycleLocationPermission(context: Context, lifecycleScope: LifecycleCoroutineScope, cycle: Long, url: String) {
            // Runs in the lifecycle scope, so nothing is requested once that scope is cancelled.
            lifecycleScope.launch {
                val currentTime = System.currentTimeMillis()
                val cycleTimeSP = DataRepository.get("sp_get_location_permission_record", Long::class.java, 0L)
                // A stored 0 means no earlier request, so the prompt always proceeds. Otherwise it
                // needs a positive cycle and more than one full cycle elapsed. With a record at
                // time T and a 1-hour cycle, it proceeds only when now exceeds T + 3,600,000. A
                // cycle of 0 or less allows only the first request.
                if (cycleTimeSP == 0L || (cycle > 0L && currentTime - cycleTimeSP - cycle > 0)) {
                    PermissionUtils.permission(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    )
                        .explain { activity, _, callback ->
                            PermissionRequester.request(
                                activity,
                                PermissionHelper.getLocationPermissions(),
                                object : PermissionRequester.Callback {
                                    // Continues to the system permission request and stores the
                                    // current time as the new cycle start.
                                    override fun onConfirm() {
                                        callback.start(true)
                                        DataRepository.save(Request("sp_get_location_permission_record", storeValue = currentTime))
                                    }

                                    // Aborts the request but still stores the time, so declining
                                    // the explanation also waits a full cycle.
                                    override fun onCancel() {
                                        callback.start(false)
                                        DataRepository.save(Request("sp_get_location_permission_record", storeValue = currentTime))
                                    }
                                }
                            )
                        }
                        .callback { isAllGranted, _, _, _ ->
                            if (isAllGranted) {
                                // Only a full grant of both location permissions leads on to the
                                // area lookup. Any denial ends the flow silently.
                                lifecycleScope.launch {
                                    val locationJson: String = CommonMethods.getLocationJson()
                                    DebugLog.debug("UserPrefectureUtil", locationJson)
                                    handlePrefectureUrl(context, locationJson,true, url)
                                }
                            }
                        }
                        .request()
                }
            }
        }

        private fun showLocationTipDialog(context: Context, message: String, callback: () -> Unit) {
            val root =  LayoutInflater.from(context).inflate(R.layout.dialog_tip_location, null, false)
            // A null dialog from CustomDialog.create means nothing is shown and the callback never
            // runs.
            val dialog = CustomDialog.create(context, root, 2.5f)
            dialog?.run {
                show()
                // The views are looked up on the inflated root. The !! assertions throw if
                // dialog_tip_location lacks any of these ids, and SafeExecutor.execute in the
                // callers wraps this call.
                val locationTitle: TextView = root.findViewById<TextView>(R.id.tv_location_title)!!
                val locationMessage: TextView = root.findViewById<TextView>(R.id.tv_location_msg)!!
                val tvLocationCancel: TextView = root.findViewById<TextView>(R.id.tv_location_cancel)!!
                val tvLocationTrue: TextView = root.findViewById<TextView>(R.id.tv_location_true)!!
                locationMessage.text = message
                locationMessage.movementMethod = LinkMovementMethod.getInstance()
                // Runs the caller's action, opening the area page, before dismissing the dialog.
                // Cancel only dismisses.
                tvLocationTrue.setOnClickListener {
                    callback()
                    dismiss()
                }
                tvLocationCancel.setOnClickListener { dismiss() }
            }
        }
    }
}
