package app.random

/** Range helpers of Random2. */
internal object d_2 {
    // from..until must not be empty
    fun b(from: Int, until: Int) = require(until > from) { "Random range is empty: [$from, $until)." }

    // floor(log2(value)) of a power of two: the bit count that nextBits needs
    fun c(value: Int): Int = 31 - value.countLeadingZeroBits()
}
