/*
 * Single-method callback carrying a reply string that may be null.
 */
package com.zenbefen.android.lib_architecture.framework

/** Receives the reply of a host-extension method. */
fun interface HooAidlCallback {
    fun callback(data: String?)
}
