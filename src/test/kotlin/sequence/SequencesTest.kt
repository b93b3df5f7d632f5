/*
 * Checks that TakeWhileSequence stops early, and that MappedSequence maps elements and flattens
 * them with flatMap.
 */
package sequence

import org.junit.Assert.assertEquals
import org.junit.Test

class SequencesTest {
    @Test
    fun takeWhileStopsAtFirstMissAndMappingFlattens() {
        var pulled = 0
        // pulled counts calls of the next function. The seed 1 needs no call, and 2, 3 and 4 need
        // one each, so 3 calls means the failing 4 was the last element made.
        val source = generateSequence(1) { pulled++; it + 1 }
        assertEquals(listOf(1, 2, 3), TakeWhileSequence(source) { it < 4 }.toList())
        assertEquals(3, pulled) // nothing after the first miss is pulled

        val mapped = MappedSequence(sequenceOf(1, 2, 3)) { it * 10 }
        assertEquals(listOf(10, 20, 30), mapped.toList())
        // The empty iterator for 20 adds nothing, so the result skips from 11 to 30.
        val flat = mapped.flatMap { n -> if (n == 20) emptyList<Int>().iterator() else listOf(n, n + 1).iterator() }
        assertEquals(listOf(10, 11, 30, 31), flat.toList())
    }
}
