/*
 * Closes a resource after a block has finished and does nothing for a null resource. If the block
 * threw, a failure in close is added as suppressed to the original exception instead of replacing
 * it.
 */
package app.io

import java.io.Closeable

@PublishedApi
internal object Closeables {
    @PublishedApi
    internal fun closeFinally(
        closeable: Closeable?,
        exception: Throwable?
    ): Unit = when {
        closeable == null -> Unit
        exception == null -> closeable.close()
        else -> try {
            closeable.close()
        } catch (throwable: Throwable) {
            exception.addSuppressed(throwable)
        }
    }
}
