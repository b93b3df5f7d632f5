// Stand-in for PictureSelector's ImageEngine: loads a thumbnail into a view.
package com.luck.picture.lib.engine

import android.content.Context
import android.widget.ImageView

interface ImageEngine {
    fun loadImage(context: Context, url: String, imageView: ImageView)
}
