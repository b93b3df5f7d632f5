/*
 * Builds a one-tap login screen in code. The number TextView of an EloginActivityParam is shown
 * above a login button, and the same param is handed to GeyanUtil.accountLogin when the button is
 * clicked.
 */
package com.zenbefen.android.comp_geyan

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.g.gysdk.EloginActivityParam
import login.geyan.GeyanUtil

/**
 * 一键登录页：显示本机号码，点击登录后关闭
 */
class GeyanLoginActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val param = EloginActivityParam()
        param.numberTextview = TextView(this)
        val login = Button(this)
        login.text = "本机号码一键登录"
        login.setOnClickListener {
            // Success and failure both close the page, and the result is not shown here.
            GeyanUtil.accountLogin(param, onSuccess = { finish() }, onFailure = { finish() })
        }
        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        root.addView(param.numberTextview)
        root.addView(login)
        setContentView(root)
    }
}
