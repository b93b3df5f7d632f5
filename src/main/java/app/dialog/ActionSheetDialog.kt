/*
 * Builds a dialog in code: a white vertical list of centred rows, one per action and then a cancel
 * row, as wide as the window.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

/**
 * One row: its label, and the action its click runs, which gets the clicked view.
 */
class ActionItem(val title: String, val onClick: (View?) -> Unit)

/** A list of actions with a cancel row under them. */
class ActionSheetDialog(context: Context, items: List<ActionItem>, cancelText: String) : Dialog(context) {
    /**
     * The cancel row goes after the caller's items and its action dismisses the dialog. Clicking
     * any other row runs only that item's onClick.
     */
    init {
        val list = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
        }
        (items + ActionItem(cancelText) { dismiss() }).forEach { item ->
            list.addView(TextView(context).apply {
                text = item.title
                gravity = Gravity.CENTER
                setTextColor(Color.BLACK)
                // The 36 is in pixels, not dp, above and below each label.
                setPadding(0, 36, 0, 36)
                setOnClickListener { item.onClick(it) }
            }, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        setContentView(list)
        // Called after setContentView so that the window spans the width and wraps its height.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
