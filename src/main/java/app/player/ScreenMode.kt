package app.player

//屏幕模式
enum class ScreenMode {
    /**
     * Three display states: inline, fullscreen, or a small view.
     */
    SCREEN_NORMAL, //正常
    SCREEN_FULLSCREEN, //全屏
    SCREEN_TINY    //小屏
}
