/*
 * Two theme colors, each coded as its ordinal plus two.
 */
package app.common2

/**
 * 主题颜色
 */
enum class ThemeColor {
    BLACK, WHITE;

    //获取色值
    fun getCode(): Int {
        // BLACK gives 2, WHITE gives 3.
        return ordinal + 2
    }
}
