package com.zenbefen.android.lib_hogeview.model

/** A native view that the news page asks for: its attachment name and "video", "image" or "audio". */
data class RenderBeanItem(val name: String, val type: String)
