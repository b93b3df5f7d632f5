/*
 * Implements Random2 on a java.util.Random that subclasses supply, calling random() again for
 * every draw. nextBits keeps the top bitCount bits. For example, 3 shifts right by 29 to give 0 to
 * 7, with a mask of all ones.
 */
package app.random

import java.util.Random

/** Random2 that draws from the [Random] a subclass hands in. */
abstract class RandomSource : Random2() {
    abstract fun random(): Random

    // the upper bitCount bits of one Int; 0 when bitCount is 0
    override fun nextBits(bitCount: Int): Int = random().nextInt().ushr(32 - bitCount) and (-bitCount shr 31)

    override fun nextInt(): Int = random().nextInt()

    override fun nextInt(until: Int): Int = random().nextInt(until)
}
