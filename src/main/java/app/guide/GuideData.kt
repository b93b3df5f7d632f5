package app.guide

import android.graphics.drawable.Drawable

/**
 * One guide page: its background, its content image and the content's margins (dp).
 */
data class GuideData(
    val bgImage: Drawable,
    val contentImage: Drawable,
    val marginLeft: Int,
    val marginTop: Int,
    val marginRight: Int,
    val marginBottom: Int
)
