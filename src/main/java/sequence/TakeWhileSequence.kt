/*
 * A lazy takeWhile: elements pass through until the predicate first fails, and the source is never
 * read past that element. The iterator keeps one element of lookahead in a three-state field, so
 * hasNext can test the predicate without consuming the element that next returns.
 */
package sequence

/**
 * Yields the elements of [sequence] as long as they match the given [predicate];
 * the first element that doesn't match ends the sequence.
 *
 * The sequence is evaluated lazily.
 */
public class TakeWhileSequence<T>(
    private val sequence: Sequence<T>,
    private val predicate: (T) -> Boolean
) : Sequence<T> {

    override fun iterator(): Iterator<T> {
        return object : Iterator<T> {
            /**
             * Each call to iterator starts a fresh pass over the source, so the sequence can be
             * iterated again if the source allows it.
             */
            val iterator = sequence.iterator();

            // -1: next element not computed yet, 0: no more elements, 1: next element ready
            var nextState: Int = -1;
            var nextElement: T? = null;

            fun computeNext() {
                if (iterator.hasNext()) {
                    val element = iterator.next();
                    // The predicate runs once per element; calling hasNext twice in a row reuses
                    // the state already computed.
                    if (predicate(element)) {
                        nextState = 1;
                        nextElement = element;
                        return;
                    }
                }
                // Both an exhausted source and the first failing element end up here. State 0 is
                // never reset, so nothing after that element is pulled.
                nextState = 0;
            }

            override fun hasNext(): Boolean {
                // Only the not-yet-computed state pulls from the source. For example, with source
                // 1, 2, 5, 3 and predicate < 4, the iterator yields 1 and 2, then 5 ends it and 3
                // is never read.
                if (nextState == -1) {
                    computeNext();
                }
                return nextState == 1;
            }

            override fun next(): T {
                if (nextState == -1) {
                    computeNext();
                }
                if (nextState == 0) {
                    throw NoSuchElementException();
                }
                // The slot is cleared so the iterator holds no reference to an element it has
                // already handed out.
                val element = nextElement;
                nextElement = null;
                // Going back to -1 makes the next call pull a new element from the source.
                nextState = -1;
                // This is a cast rather than !! because T may be nullable, and null can be a valid
                // element.
                @Suppress("UNCHECKED_CAST")
                return element as T;
            }
        };
    }

}
