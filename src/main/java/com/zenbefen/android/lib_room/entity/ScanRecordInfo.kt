package com.zenbefen.android.lib_room.entity

/**
 * 扫码记录：内容与扫码时间
 */
data class ScanRecordInfo(val desc: CharSequence, val time: Long)
