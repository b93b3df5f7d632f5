/*
 * A dialog whose only content is a default ProgressBar; back presses cannot dismiss it, so the
 * caller must close it.
 */
package dialog

import android.app.Dialog
import android.content.Context
import android.widget.ProgressBar

/**
 * 加载中对话框
 */
class LoadingDialog(context: Context) : Dialog(context) {
    init {
        setContentView(ProgressBar(context))
        setCancelable(false)
    }
}
