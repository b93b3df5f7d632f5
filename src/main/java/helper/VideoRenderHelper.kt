/*
 * Rotates a TextureView by the given degrees and mirrors it horizontally with an x scale of -1; a
 * null texture view is ignored.
 */
package helper

import android.content.Context
import android.view.TextureView
import android.view.View

/**
 * 视频画面旋转：按播放器上报的角度转动画面，mirror 时左右翻转
 */
object VideoRenderHelper {
    fun bind(context: Context, player: View, textureView: TextureView?, rotation: Int, mirror: Boolean) {
        textureView?.rotation = rotation.toFloat()
        // A scale of 1 undoes an earlier mirror, so repeated calls can switch mirroring on and
        // off.
        textureView?.scaleX = if (mirror) -1f else 1f
    }
}
