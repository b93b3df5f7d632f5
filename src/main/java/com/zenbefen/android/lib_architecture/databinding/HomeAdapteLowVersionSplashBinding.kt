/*
 * A binding with no view fields. setVariable returns false, so it accepts no layout variables.
 */
package com.zenbefen.android.lib_architecture.databinding

import android.view.View
import androidx.databinding.ViewDataBinding

/**
 * Binding of layout home_adapte_low_version_splash.
 */
class HomeAdapteLowVersionSplashBinding(root: View) : ViewDataBinding(root) {
    override fun setVariable(variableId: Int, value: Any?) = false
}
