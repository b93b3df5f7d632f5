/*
 * Runs three Random2 implementations through the same checks. nextInt(from, until) stays in the
 * half-open range for a power-of-two span, for a span of 7 and for the widest span. nextBits(n)
 * stays below 2^n and is 0 for n = 0. An empty range throws IllegalArgumentException.
 */
package app.random

import app.random2.ThreadLocalRandomSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class Random2Test {
    @Test
    fun drawsStayInsideTheirRange() {
        for (random in listOf(Random2.Default, ThreadLocalRandom2(), ThreadLocalRandomSource())) {
            repeat(200) {
                assertTrue(random.nextInt(-3, 5) in -3 until 5) // power-of-two span
                assertTrue(random.nextInt(10, 17) in 10 until 17)
                assertTrue(random.nextInt(Int.MIN_VALUE, Int.MAX_VALUE) != Int.MAX_VALUE)
                assertTrue(random.nextBits(3) in 0..7)
            }
            assertEquals(0, random.nextBits(0))
            assertThrows(IllegalArgumentException::class.java) { random.nextInt(4, 4) }
        }
    }
}
