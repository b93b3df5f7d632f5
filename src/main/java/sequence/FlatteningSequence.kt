/*
 * A lazy flatMap over a sequence: each source element is transformed and turned into an iterator,
 * and these inner iterators are drained in order.
 */
package sequence

/**
 * Maps each element of [sequence] with [transformer] and yields, one after another, the elements of
 * the iterator that [toIterator] makes of each result. The sequence is evaluated lazily.
 */
public class FlatteningSequence<T, R, E>(
    private val sequence: Sequence<T>,
    private val transformer: (T) -> R,
    private val toIterator: (R) -> Iterator<E>
) : Sequence<E> {

    override fun iterator(): Iterator<E> = object : Iterator<E> {
        val iterator = sequence.iterator()
        var itemIterator: Iterator<E>? = null

        // Moves on to the next non-empty item iterator; false once the source is used up.
        private fun ensureItemIterator(): Boolean {
            // The loop skips empty inner iterators, so a source that maps to [], [1], [] yields
            // only 1.
            while (itemIterator?.hasNext() != true) {
                if (!iterator.hasNext()) return false
                // transformer runs only after the previous inner iterator is used up, one source
                // element at a time.
                itemIterator = toIterator(transformer(iterator.next()))
            }
            return true
        }

        override fun hasNext(): Boolean = ensureItemIterator()

        override fun next(): E {
            if (!ensureItemIterator()) throw NoSuchElementException()
            // ensureItemIterator returned true, so itemIterator is set and has an element ready.
            return itemIterator!!.next()
        }
    }
}
