/*
 * Orders Comparable values by their own compareTo, and reversed returns ReverseOrderComparator.
 */
package di

internal object NaturalOrderComparator : Comparator<Comparable<Any>> {
    // 简单比较：直接调用 compareTo
    override fun compare(a: Comparable<Any>, b: Comparable<Any>) = a.compareTo(b)

    // 返回反向比较器实例
    override fun reversed(): Comparator<Comparable<Any>> = ReverseOrderComparator
}
