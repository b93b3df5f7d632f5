/*
 * Holds one playback item built from a string-keyed map. Only sourceUrl is a constructor property,
 * so data-class equality, hashCode and copy consider it alone.
 */
package app.player

import android.text.TextUtils

data class PlayBean(
    val sourceUrl: String
) {
    var id = ""
    var title = ""
    var picUrl = ""
    var moreLink: Map<String, Any> = mutableMapOf()
    var isLive: Boolean = false
    var isVertical: Boolean = false
    var isFullscreen: Boolean = false
    var isSupportTv: Boolean = true
    var aspectRatio: Double? = null

    companion object PlayBeanFactory {
        /**
         * Returns PlayBean("") with default fields when sourceUrl is missing, not a String, or
         * empty. Otherwise it copies each present key, and a value of the wrong type throws
         * ClassCastException. isFullscreen is never set here.
         */
        fun fromMap(args: Map<String, Any?>): PlayBean {
            val sourceUrl = args["sourceUrl"]
            if (sourceUrl is String && !TextUtils.isEmpty(sourceUrl)) {
                val playBean = PlayBean(sourceUrl)
                args["id"]?.let {
                    playBean.id = it as String
                }
                args["title"]?.let {
                    playBean.title = it as String
                }
                args["picUrl"]?.let {
                    playBean.picUrl = it as String
                }
                args["isLive"]?.let {
                    playBean.isLive = it as Boolean
                }
                args["isVertical"]?.let {
                    playBean.isVertical = it as Boolean
                }
                args["moreLink"]?.let {
                    @Suppress("UNCHECKED_CAST")
                    playBean.moreLink = it as MutableMap<String, Any>
                }
                args["isSupportTv"]?.let {
                    playBean.isSupportTv = it as Boolean
                }
                // Only a positive Double is kept. 1.5 is stored, while 0.0, -1.0 or an Int such as
                // 2 leave aspectRatio null.
                args["aspectRatio"]?.let { ratio ->
                    if (ratio is Double && ratio > 0) {
                        playBean.aspectRatio = ratio
                    }
                }
                return playBean
            }
            return PlayBean("")
        }
    }
}
