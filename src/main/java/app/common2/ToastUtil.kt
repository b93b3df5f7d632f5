/*
 * Shows short toasts using the `BaseApplication` instance as the context. The text can come from a
 * string resource or a literal. `showToastWithGravity` inflates `custom_toast_layout`, puts the
 * message in its `toast_text` view and places the toast at the given gravity with zero x and y
 * offsets.
 */
package app.common2

import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.zenbefen.android.lib_base.R
import com.zenbefen.android.lib_base.base.BaseApplication

class ToastUtil {
    companion object {

        fun showToastRes(resId: Int) {
            Toast.makeText(BaseApplication.getInstance(), BaseApplication.getInstance().getString(resId), Toast.LENGTH_SHORT)
                .show()
        }

        fun showToast(msg: String) {
            Toast.makeText(BaseApplication.getInstance(), msg, Toast.LENGTH_SHORT).show()
        }

        fun showToastWithGravity(msg: String, gravity: Int) {
            val inflater =
                BaseApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val layout =

                inflater.inflate(R.layout.custom_toast_layout, null) as LinearLayout

            val text = layout.findViewById<TextView>(R.id.toast_text)!!
            text.text = msg


            val toast = Toast(BaseApplication.getInstance())
            toast.setGravity(gravity, 0, 0)
            toast.duration = Toast.LENGTH_SHORT
            toast.setView(layout)
            toast.show()

        }

    }
}
