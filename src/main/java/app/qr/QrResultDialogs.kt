/*
 * Shows a two-button result dialog. The positive button copies content to the clipboard as plain
 * text, dismisses the dialog and shows a centred toast, while the negative button only dismisses
 * it.
 */
package app.qr

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import app.common2.ToastUtil
import app.dialog.CommonDialog

object QrResultDialogs {
    fun showResultDialog(
        context: Activity,
        title: String = "识别到二维码信息",
        content: String = "提示内容",
        positiveBtText: String = "复制到剪切板",
        negativeBtText: String = "取消",
        onDismiss: () -> Unit = {},
    ) {
        val alertDialog = CommonDialog.Builder(context)
            .setTitle(title).setContent(
                content
            ).setPositiveButton(positiveBtText) { di: DialogInterface, which: Int ->
                val manager: ClipboardManager? =
                    context.getSystemService(Context.CLIPBOARD_SERVICE)
                        as ClipboardManager?
                val clip: ClipData = ClipData.newPlainText("label", content)
                // If the clipboard service is not available, manager is null and the copy is
                // skipped, yet the dialog still closes and the toast still shows.
                manager?.setPrimaryClip(clip)
                di.dismiss()
                ToastUtil.showToastWithGravity("已复制", Gravity.CENTER)
            }.setNegativeButton(negativeBtText) { di: DialogInterface, _: Int ->
                di.dismiss()
            }.create()

        // Registered before show, so onDismiss runs whenever the dialog closes, including after
        // either button dismisses it.
        alertDialog.setOnDismissListener {
            onDismiss.invoke()
        }
        alertDialog.show()
    }
}
