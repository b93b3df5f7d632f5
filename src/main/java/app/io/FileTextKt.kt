/*
 * Reads a whole file as text in the given charset and closes the stream afterward.
 */
package app.io

import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.nio.charset.Charset

public fun File.readText(charset: Charset): String = InputStreamReader(FileInputStream(this), charset).use { it.readText() }
