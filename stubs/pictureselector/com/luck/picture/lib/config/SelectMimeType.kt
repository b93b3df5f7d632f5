// Stand-in for PictureSelector's SelectMimeType (io.github.lucksiege:pictureselector is not served).
package com.luck.picture.lib.config

object SelectMimeType {
    @JvmStatic
    fun ofImage() = 1

    @JvmStatic
    fun ofVideo() = 2
}
