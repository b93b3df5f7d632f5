/*
 * copyTo reads chunks into one reused buffer until read returns -1, writing and counting each
 * chunk as it goes. readText copies the whole reader into a StringWriter.
 */
package app.io

import java.io.Reader
import java.io.StringWriter
import java.io.Writer

public fun Reader.copyTo(out: Writer, bufferSize: Int = DEFAULT_BUFFER_SIZE): Long {
    var charsCopied: Long = 0
    val buffer = CharArray(bufferSize)
    var chars = read(buffer)
    while (chars >= 0) {
        out.write(buffer, 0, chars)
        charsCopied += chars
        chars = read(buffer)
    }
    return charsCopied
}
@PublishedApi
internal fun Reader.readText(): String {
    
    val sb = StringWriter()
    copyTo(sb)
    return sb.toString()
}
