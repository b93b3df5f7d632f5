package app.common2

/**
 * onFoldChanged receives the new fold state; onScreenInfoChanged receives updated ScreenInfo.
 */
interface FoldStateListener {
    fun onFoldChanged(isFold: Boolean)
    fun onScreenInfoChanged(screenInfo: ScreenInfo)
}
