package app.random

import app.random2.ThreadLocalRandomSource
import java.io.Serializable

abstract class Random2 {
    /**
     * Returns a random number made of [bitCount] random bits.
     */
    abstract fun nextBits(bitCount: Int): Int

    /**
     * Returns a random integral number.
     */
    abstract fun nextInt(): Int

    /**
     * Returns a random integral number below [until].
     */
    abstract fun nextInt(until: Int): Int

    /**
     * Returns a random integral number from [from] (inclusive) until [until] (exclusive).
     */
    open fun nextInt(from: Int, until: Int): Int {
        RandomRanges.checkRangeBounds(from, until)
        val range = until - from
        if (range > 0 || range == Int.MIN_VALUE) {
            // This is true only for powers of two. It is also true for Int.MIN_VALUE, which is
            // what until - from wraps to when the span is exactly 2^31.
            val value = if (range and -range == range) {
                // power of two: take just the needed bits
                nextBits(RandomRanges.fastLog2(range))
            } else {
                var remainder: Int
                do {
                    // Shifting right by one leaves a non-negative 31-bit value.
                    val bits = nextInt() ushr 1
                    remainder = bits % range
                } while (bits - remainder + (range - 1) < 0)
                remainder
            }
            return from + value
        } else {
            // the range does not fit into an Int: draw until a value lands inside it
            while (true) {
                val value = nextInt()
                if (value in from until until) return value
            }
        }
    }

    /**
     * Shared generator that forwards every call to the platform's default generator.
     */
    companion object Default : Random2(), Serializable {
        private val defaultRandom: Random2 = ThreadLocalRandomSource()

        override fun nextBits(bitCount: Int): Int =
                defaultRandom.nextBits(bitCount)

        override fun nextInt(): Int =
                defaultRandom.nextInt()

        override fun nextInt(until: Int): Int =
                defaultRandom.nextInt(until)

        override fun nextInt(from: Int, until: Int): Int =
                defaultRandom.nextInt(from, until)
    }
}
