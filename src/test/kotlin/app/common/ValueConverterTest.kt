/*
 * Checks ValueConverter's lenient parsing of insets, numbers and booleans.
 */
package app.common

import org.junit.Assert.assertEquals
import org.junit.Test

class ValueConverterTest {
    @Test
    fun insetsAreReadLeftTopRightBottom() {
        // Four values read left, top, right, bottom, with spaces ignored.
        assertEquals(EdgeInset(top = 2, bottom = 4, left = 1, right = 3), ValueConverter.getInsets("1, 2, 3, 4", EdgeInset(0, 0, 0, 0)))
        // Two values give left and top; the others become zero, not the default.
        assertEquals(EdgeInset(top = 4, bottom = 0, left = 8, right = 0), ValueConverter.getInsets("8,4", EdgeInset(0, 0, 0, 0)))
        val default = EdgeInset(9, 9, 9, 9)
        // Blank input returns the default unchanged.
        assertEquals(default, ValueConverter.getInsets(" ", default))
    }

    @Test
    fun tolerantConversions() {
        // Fractions truncate: 3.7 gives 3.
        assertEquals(3, ValueConverter.getInt("3.7"))
        assertEquals(5, ValueConverter.getInt("x", 5))
        assertEquals(12L, ValueConverter.toLong("12.9"))
        assertEquals(true, ValueConverter.toBoolean("YES"))
        // YES counts as true in upper case, and the number 2 is false.
        assertEquals(false, ValueConverter.toBoolean(2))
    }
}
