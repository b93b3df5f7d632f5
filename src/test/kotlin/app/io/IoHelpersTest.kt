/*
 * Checks the Kotlin file and stream helpers the app uses, plus Closeables.closeFinally. When a
 * primary failure is passed, closeFinally must attach an exception thrown by close to it as
 * suppressed rather than throw.
 */
package app.io

import java.io.Closeable
import java.io.File
import java.io.StringReader
import java.io.StringWriter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class IoHelpersTest {
    @Test
    fun readsCopiesNamesAndCloses() {
        val file = File.createTempFile("notes", ".txt").apply { writeText("héllo", Charsets.UTF_8) }
        assertEquals("héllo", file.readText(Charsets.UTF_8))
        file.delete()

        val out = StringWriter()
        // With a 2-character buffer, copying takes reads of 2, 2 and 1, and copyTo returns the
        // total of 5 characters.
        assertEquals(5L, StringReader("abcde").copyTo(out, 2))
        assertEquals("abcde", out.toString())

        // Only the last extension is dropped, so archive.tar.gz gives archive.tar, and a name with
        // no dot comes back whole.
        assertEquals("archive.tar", File("archive.tar.gz").nameWithoutExtension)
        assertEquals("README", File("README").nameWithoutExtension)

        val failure = IllegalStateException("body")
        val closeFails = IllegalArgumentException("close")
        // The close failure must not escape here. The test instead finds it as the single
        // suppressed exception on the primary failure.
        Closeables.closeFinally(Closeable { throw closeFails }, failure)
        assertSame(closeFails, failure.suppressed.single())
    }
}
