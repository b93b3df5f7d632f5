@file:JvmName("Comparisons")

package di

/**
 * 将两个空安全对象按自然顺序比较。
 *
 * * 当前逻辑：相等时返回 0；
 *   若 a==null 且 b!=null → -1；
 *   若 a!=null 且 b==null → 1；
 *   否则按 a.compareTo(b)。
 */
fun <T : Comparable<*>> compareValues(a: T?, b: T?): Int = when {
    // Identity check makes two nulls equal. Null sorts first: compareValues(null, 5) is -1.
    a === b -> 0
    // 如果 a が null なら -1
    a == null -> -1
    // 如果 b が null なら 1
    b == null -> 1
    else -> (a as Comparable<Any>).compareTo(b)
}

/**
 * 获取自然顺序比较器（返回 Comparator<T>）。
 */
fun <T : Comparable<T>> naturalOrder(): Comparator<T> =
    (NaturalOrderComparator as Comparator<T>)
