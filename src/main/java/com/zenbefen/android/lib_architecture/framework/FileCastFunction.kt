/*
 * Casts the result to File; any other type throws ClassCastException.
 */
package com.zenbefen.android.lib_architecture.framework

import java.io.File
import network.ResultMapper

/**
 * 强转返回参数为file
 */
class FileCastFunction : ResultMapper<Any, File> {
    override fun apply(t: Any): File = t as File
}
