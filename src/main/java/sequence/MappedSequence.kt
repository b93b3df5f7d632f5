/*
 * Lazily applies transformer to each element of the wrapped sequence, one element per next call,
 * with no caching.
 */
package sequence

public class MappedSequence<T, R>(
    private val sequence: Sequence<T>, private val transformer: (T) -> R
) : Sequence<R> {

    /**
     * Passes the source sequence and transformer on unchanged, rather than iterating this
     * sequence.
     */
    public fun <E> flatMap(iterator: (R) -> Iterator<E>): Sequence<E> {
        return FlatteningSequence(sequence, transformer, iterator)
    }

    override fun iterator(): Iterator<R> {
        return object : Iterator<R> {
            val iterator = sequence.iterator()

            override fun hasNext(): Boolean {
                return iterator.hasNext()
            }

            override fun next(): R {
                return transformer(iterator.next())
            }
        }
    }

}
