package app.random

/** Range helpers of Random2. */
internal object RandomRanges {
    // from..until must not be empty
    fun checkRangeBounds(from: Int, until: Int) = require(until > from) { "Random range is empty: [$from, $until)." }

    // floor(log2(value)) of a power of two: the bit count that nextBits needs
    fun fastLog2(value: Int): Int = 31 - value.countLeadingZeroBits()
}
