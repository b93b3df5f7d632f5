/*
 * Loads picture-library images with Glide, one request per call. create returns the singleton
 * itself, so every user shares it.
 */
package app.engine

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.luck.picture.lib.engine.ImageEngine

/**
 * 相册图片加载引擎（Glide）
 */
object PictureEngine : ImageEngine {
    fun create(): ImageEngine = this

    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }
}
