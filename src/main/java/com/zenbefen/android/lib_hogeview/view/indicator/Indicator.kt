/*
 * A single page mark for a pager indicator; selecting it only sets View.isSelected, and subclasses
 * may override this to redraw.
 */
package com.zenbefen.android.lib_hogeview.view.indicator

import android.content.Context
import android.view.View

/**
 * One page mark of a pager indicator; subclasses draw the selected state.
 */
open class Indicator(context: Context) : View(context) {
    open fun setIndicatorSelected(selectedState: Boolean) {
        isSelected = selectedState
    }
}
