/*
 * A trampoline activity. A non-empty outlink extra is handed to PushRouter, and the activity
 * finishes whether or not the route was taken.
 */
package com.zenbefen.android.lib_architecture.base

import android.app.Activity
import android.os.Bundle
import app.router.PushRouter

/** Opened by a home-screen shortcut: routes its outlink and closes. */
class ShortcutRouteActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.getStringExtra("outlink")?.takeIf { it.isNotEmpty() }?.let { PushRouter.route(it, this) }
        finish()
    }
}
