/*
 * Wraps a view in a title-less Dialog with a transparent window background. The window width is
 * the screen width × 2 / widthRatio, and the height wraps the content.
 */
package dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.view.Window

/**
 * A plain dialog around a view; its width is the screen width × 2 / widthRatio.
 */
object CustomDialog {
    fun create(context: Context, view: View, widthRatio: Float): Dialog? {
        val dialog = Dialog(context)
        // requestWindowFeature must come before setContentView; once content is set, the request
        // throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(view)
        dialog.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // For example, a 1080 px screen with widthRatio 3 gives 2160 / 3 = 720 px.
            setLayout((context.resources.displayMetrics.widthPixels * 2 / widthRatio).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return dialog
    }
}
