package app.common2

/**
 * dp → px，取整
 */
object DpUtils {

    fun dpToPx(dp: Number): Int = (ViewUtils.dpToPx(dp) + 0.5f).toInt()

    fun dp(dp: Number): Int = dpToPx(dp)

    fun toPx(dp: Number): Int = dpToPx(dp)
}
