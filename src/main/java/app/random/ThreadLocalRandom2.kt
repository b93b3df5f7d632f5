package app.random

import java.util.Random

/** Keeps one [Random] instance per thread. */
class ThreadLocalRandom2 : RandomSource() {

    /**
     * Each thread creates its own Random on first use, so threads never share one generator.
     */
    private val storage: ThreadLocal<Random> = object : ThreadLocal<Random>() {
        override fun initialValue(): Random = Random()
    }

    override fun random(): Random = storage.get()
}
