/*
 * Lets the user pick an album image, decodes any QR code in it with QrUtils, and keeps a scan
 * history, newest first, as a JSON array in SharedPreferences. onScanned records a non-empty
 * result and passes every result to CallbackHolder. It then closes the page, shows a toast, routes
 * the text or opens a dialog. saveRecords is the only writer: it stores the list and refreshes the
 * adapter. records is the only reader, and it also fills the list at startup.
 */
package com.zenbefen.android.comp_scan

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.CallbackHolder
import app.common.QrUtils
import app.common2.ToastUtil
import app.qr.QrResultDialogs
import app.router.PushRouter
import com.alibaba.android.arouter.facade.annotation.Route
import com.zenbefen.android.lib_room.entity.ScanRecordInfo
import org.json.JSONArray
import org.json.JSONObject
import scanhistory.ScanHistoryAdapter

/**
 * 扫码页：识别相册图片中的二维码，结果交给 CallbackHolder 并记入扫码历史
 */
@Route(path = "/scan/ScanStyle1")
class ScanActivity : Activity() {
    val adapter = ScanHistoryAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val album = Button(this)
        album.text = "相册"
        album.setOnClickListener {
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_ALBUM)
        }
        val list = RecyclerView(this)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        root.addView(album)
        root.addView(list)
        setContentView(root)
        adapter.setOnItemClickListener { _, item, _ -> QrResultDialogs.showResultDialog(this, content = item.desc.toString()) }
        // minus drops the first record equal to the tapped one, and the shorter list is saved and
        // shown.
        adapter.setOnDeleteClickListener { _, item, _ -> saveRecords(records(this) - item) }
        adapter.submitList(records(this))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // Other request codes, a cancelled pick and a result with no URI are ignored.
        if (requestCode != REQUEST_ALBUM || resultCode != RESULT_OK || uri == null) return
        // Returns quietly when the stream cannot be opened or the bytes do not decode as an image.
        val bitmap = contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) } ?: return
        QrUtils.decode(bitmap, ::onScanned)
    }

    /** "" means no QR code. Without disableGoResult the text is opened as a route, or shown. */
    fun onScanned(result: String) {
        // The new record goes in front, which keeps the history newest first. Empty results are
        // not recorded.
        if (result.isNotEmpty()) saveRecords(listOf(ScanRecordInfo(result, System.currentTimeMillis())) + records(this))
        CallbackHolder.callback?.invoke(result)
        // The first true branch wins. With disableGoResult set, the page closes even for an empty
        // result. Otherwise a route that PushRouter accepts closes the page, and text it does not
        // take opens the result dialog.
        when {
            intent.getBooleanExtra("disableGoResult", false) -> finish()
            result.isEmpty() -> ToastUtil.showToast("未识别到二维码")
            PushRouter.route(result, this) -> finish()
            else -> QrResultDialogs.showResultDialog(this, content = result)
        }
    }

    private fun saveRecords(records: List<ScanRecordInfo>) {
        val array = JSONArray()
        // Each record is stored as {"desc", "time"}, the same keys that records reads back.
        records.forEach { array.put(JSONObject().put("desc", it.desc.toString()).put("time", it.time)) }
        getSharedPreferences(HISTORY, MODE_PRIVATE).edit().putString(HISTORY, array.toString()).apply()
        adapter.submitList(records)
    }

    companion object {
        private const val REQUEST_ALBUM = 1
        private const val HISTORY = "scan_history"

        /** Scan history, newest first. */
        fun records(context: Context): List<ScanRecordInfo> {
            // An empty store reads as "[]", which gives an empty list.
            val array = JSONArray(context.getSharedPreferences(HISTORY, MODE_PRIVATE).getString(HISTORY, "[]"))
            return (0 until array.length()).map {
                val record = array.getJSONObject(it)
                ScanRecordInfo(record.getString("desc"), record.getLong("time"))
            }
        }
    }
}
