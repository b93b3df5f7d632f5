package di

/**
 * Reversed order: compare(1, 2) is positive. Reversing again returns NaturalOrderComparator.
 */
internal object ReverseOrderComparator : Comparator<Comparable<Any>> {
    // 反向比较：交换比较顺序
    override fun compare(a: Comparable<Any>, b: Comparable<Any>) = b.compareTo(a)

    // 反向的反向还是自然顺序
    override fun reversed(): Comparator<Comparable<Any>> = NaturalOrderComparator
}
