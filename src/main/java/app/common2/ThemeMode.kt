/*
 * Three theme choices: follow the system setting, always light, or always dark.
 */
package app.common2

enum class ThemeMode {
    FOLLOW_SYSTEM, LIGHT, DARK
}
