/*
 * Lenient converters from untyped values to strings, numbers, booleans and EdgeInset; each returns
 * the caller's default when the type is unhandled or the text does not parse.
 */
package app.common

object ValueConverter {
    fun getString(value: Any?, defaultValue: String = ""): String {
        return value?.toString() ?: defaultValue
    }

    /**
     * Strings are parsed as floats and then truncated, so "3.9" gives 3 and "abc" gives the
     * default.
     */
    fun getInt(value: Any?, defaultValue: Int = 0): Int {
        return try {
            when (value) {
                is Number -> value.toInt()
                is String -> value.toFloatOrNull()?.toInt() ?: defaultValue
                else -> defaultValue
            }
        } catch (e: Exception) {
            defaultValue
        }
    }

    fun toLong(value: Any?, defaultValue: Long = 0L): Long {
        return try {
            when (value) {
                is Number -> value.toLong()
                is String -> value.toDouble().toLong()
                else -> defaultValue
            }
        } catch (e: Exception) {
            defaultValue
        }
    }

    fun toFloat(value: Any?, defaultValue: Float = 0f): Float {
        return try {
            when (value) {
                is Number -> value.toFloat()
                is String -> value.toFloatOrNull() ?: defaultValue
                else -> defaultValue
            }
        } catch (e: Exception) {
            defaultValue
        }
    }

    /**
     * Numeric types count as true only when they equal exactly one, so 2 gives false rather than
     * the default. Strings match 1, yes or true, ignoring case. Short and Byte fall to the
     * default.
     */
    fun toBoolean(value: Any?, defaultValue: Boolean = false): Boolean {
        return when (value) {
            is Boolean -> value
            is Int -> value == 1
            is Long -> value == 1L
            is Float -> value == 1f
            is Double -> value == 1.0
            is String -> value.lowercase() in listOf("1", "yes", "true")
            else -> defaultValue
        }
    }

    /**
     * 将任意值转换为 EdgeInset 对象
     * @param value 输入值，可以是字符串或任意类型
     * @param defaultValue 默认值
     * @return EdgeInset 对象
     */
    fun getInsets(value: Any?, defaultValue: EdgeInset): EdgeInset {
        try {
            val insetStr = getString(value).trim()
            // A null value becomes an empty string through getString and returns the default here.
            if (insetStr.isEmpty()) {
                return defaultValue
            }
            // Parts are read as left, top, right, bottom, and missing or non-integer parts become
            // 0. E.g. "5,10" gives left 5, top 10, right 0, bottom 0.
            val parts = insetStr.split(",").map { it.trim() }
            val left = parts.getOrElse(0) { "0" }.toIntOrNull() ?: 0
            val top = parts.getOrElse(1) { "0" }.toIntOrNull() ?: 0
            val right = parts.getOrElse(2) { "0" }.toIntOrNull() ?: 0
            val bottom = parts.getOrElse(3) { "0" }.toIntOrNull() ?: 0
            return EdgeInset(top = top, bottom = bottom, left = left, right = right)
        } catch (e: Exception) {
            return defaultValue
        }
    }

}
