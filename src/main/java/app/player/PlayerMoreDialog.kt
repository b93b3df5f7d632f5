/*
 * Shows a full-height dialog docked to the right edge that lists text rows and reports taps
 * through ItemClickListener with the tapped view and its index. The dialog and its rows are built
 * lazily on the first show from whatever setItems supplied, so items must be set before then, and
 * later setItems calls do not rebuild it. updateSelection marks one row by swapping background
 * drawables, and show reapplies the last mark.
 */
package app.player

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import app.common2.DpUtils
import helper.FullscreenHelper
import com.zenbefen.android.lib_hogeview.R

class PlayerMoreDialog {
    private lateinit var inflate: View
    private var dialog: Dialog? = null
    private var clicker: ItemClickListener? = null
    private lateinit var menuLayout: LinearLayout
    private var items: List<String> = ArrayList()
    /**
     * Filled once in initDialog, in the same order as items, so a row's position here equals the
     * pos it reports on click.
     */
    private val itemViews: MutableList<TextView> = ArrayList()

    interface ItemClickListener {
        fun onItemClicked(v: View, pos: Int)
    }


    private fun createItemView(
        context: Context,
        title: String,
        pos: Int
    ): TextView {
        val tv = TextView(context)
        tv.text = title
        tv.setTextColor(Color.WHITE)
        tv.textSize = 17f
        // clicker is read when the tap happens, so a listener set after the dialog was built still
        // receives clicks.
        tv.setOnClickListener { clicker?.onItemClicked(it, pos) }
        return tv
    }

    private fun initDialog(context: Context?) {
        this.inflate =
            LayoutInflater.from(context).inflate(R.layout.player_dialog_more_list, null)
        this.menuLayout = inflate.findViewById<View>(R.id.player_menu_list) as LinearLayout

        // context must be non-null here, because the null-asserting call throws otherwise.
        this.dialog = Dialog(context!!, R.style.DialogRight)
        this.dialog!!.setCanceledOnTouchOutside(true)
        dialog!!.setContentView(this.inflate)

        val window: Window = dialog!!.window!!
        val wl: WindowManager.LayoutParams = window.attributes

        wl.gravity = Gravity.RIGHT
        wl.width = WindowManager.LayoutParams.WRAP_CONTENT
        wl.height = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = wl
        if (!this.items.isEmpty()) {
            // Every row is 254dp wide with a 10dp top margin, and this single params object is
            // shared by all rows.
            val w = DpUtils.dpToPx(254)
            val params = LinearLayout.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT)
            params.topMargin = DpUtils.dpToPx(10)
            for (i in items.indices) {
                val tv = createItemView(context, this.items[i], i)
                tv.setPadding(
                    DpUtils.dpToPx(24),
                    DpUtils.dpToPx(10),
                    DpUtils.dpToPx(24),
                    DpUtils.dpToPx(10)
                )
                itemViews.add(tv)
                menuLayout.addView(tv, params)
            }
        }
        FullscreenHelper().applyTo(dialog)
    }

    /**
     * -1 means no row has been chosen yet, and show turns it into 0.
     */
    private var selectedIndex: Int = -1
    /**
     * Until rows exist this only stores the index. An index outside the rows, such as -1 or
     * items.size, leaves every row with the normal background.
     */
    fun updateSelection(i: Int) {
        selectedIndex = i
        for (j in itemViews.indices) {
            if (j == i) {
                itemViews[j].setBackgroundResource(R.drawable.player_dialog_speed_pressed)
            } else {
                itemViews[j].setBackgroundResource(R.drawable.player_dialog_speed_normal)
            }
        }
    }

    fun show(context: Context?) {
        if (this.dialog == null) {
            initDialog(context)
        }

        // The first show highlights row 0, and later shows restore the last index given to
        // updateSelection. With no items nothing is highlighted.
        this.updateSelection(if (this.selectedIndex == -1) 0 else this.selectedIndex)
        this.dialog?.show()
    }

    fun dismiss() {
        this.dialog?.dismiss()
    }

    fun setClickListener(clicker: ItemClickListener) {
        this.clicker = clicker
    }

    fun setItems(list: List<String>) {
        this.items = list
    }
}
