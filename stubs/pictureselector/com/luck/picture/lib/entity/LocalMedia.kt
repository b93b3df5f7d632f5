// Stand-in for PictureSelector's LocalMedia: one picked or captured file.
package com.luck.picture.lib.entity

class LocalMedia(
    var realPath: String = "",
    var fileName: String = "",
    var size: Long = 0L,
    var mimeType: String = ""
) {
    /**
     * Always realPath here; the library prefers an edited or compressed copy.
     */
    val availablePath: String get() = realPath
}
