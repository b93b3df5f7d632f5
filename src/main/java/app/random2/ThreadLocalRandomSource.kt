/*
 * Supplies RandomSource values from the calling thread's own ThreadLocalRandom, so threads do not
 * share one generator.
 */
package app.random2

import app.random.RandomSource
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomSource : RandomSource() {
    override fun nextInt(from: Int, until: Int): Int {
        return ThreadLocalRandom.current().nextInt(from, until)
    }

    override fun random(): Random = ThreadLocalRandom.current()

}
