/*
 * Checks the standard-library compareValues and naturalOrder: null ranks below any value, and
 * reversing twice gives back an equal comparator.
 */
package di

import org.junit.Assert.assertEquals
import org.junit.Test

class ComparatorsTest {
    @Test
    fun nullsSortFirstAndOrdersReverse() {
        assertEquals(0, compareValues<Int>(null, null))
        assertEquals(-1, compareValues(null, 5))
        assertEquals(1, compareValues(5, null))
        // compareValues only promises the sign, so the result is clamped to −1..1 before
        // comparing.
        assertEquals(-1, compareValues(2, 7).coerceIn(-1, 1))
        val natural = naturalOrder<Int>()
        assertEquals(listOf(1, 2, 3), listOf(3, 1, 2).sortedWith(natural))
        assertEquals(listOf(3, 2, 1), listOf(3, 1, 2).sortedWith(natural.reversed()))
        assertEquals(natural, natural.reversed().reversed())
    }
}
