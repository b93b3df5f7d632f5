package app.container

/**
 * 浮窗挂载的位置：页面的DecorView，或WindowManager的独立窗口
 */
enum class OverlayContainer { DECOR_VIEW, WINDOW }
