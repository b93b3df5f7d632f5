/*
 * Three side-attachment choices for a window: DEFAULT, LEFT or RIGHT.
 */
package app.scope

/**
 * 窗口侧边吸附模式
 */
enum class SidePattern {
    DEFAULT, LEFT, RIGHT
}
