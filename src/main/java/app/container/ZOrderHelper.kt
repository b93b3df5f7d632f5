/*
 * One shared instance tells callers whether z-order adjustment applies to a container. The answer
 * is true only for DECOR_VIEW.
 */
package app.container

/**
 * Surface的z-order只在同一窗口内生效，所以只有DecorView上的浮窗需要调整
 */
class ZOrderHelper private constructor() {
    fun isSupported(container: OverlayContainer) = container == OverlayContainer.DECOR_VIEW

    companion object {
        private val instance = ZOrderHelper()
        fun getInstance() = instance
    }
}
