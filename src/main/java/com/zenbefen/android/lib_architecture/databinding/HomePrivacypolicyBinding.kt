/*
 * A binding for the privacy-policy layout. Its five views are found once by id, each lookup throws
 * if its id is missing, and setVariable accepts no variables.
 */
package com.zenbefen.android.lib_architecture.databinding

import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.zenbefen.android.lib_architecture.R

/**
 * Binding of layout home_privacypolicy.
 */
class HomePrivacypolicyBinding(root: View) : ViewDataBinding(root) {
    val privacyContent: WebView = root.findViewById<WebView>(R.id.privacy_content)!!
    val mainContent: LinearLayout = root.findViewById<LinearLayout>(R.id.main_content)!!
    val title: TextView = root.findViewById<TextView>(R.id.title)!!
    val confirm: TextView = root.findViewById<TextView>(R.id.confirm)!!
    val close: TextView = root.findViewById<TextView>(R.id.close)!!

    override fun setVariable(variableId: Int, value: Any?) = false
}
