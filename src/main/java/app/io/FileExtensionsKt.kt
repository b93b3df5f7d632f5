/*
 * Drops the last dot and all that follows it: "a.tar.gz" gives "a.tar", and a name with no dot is
 * returned whole.
 */
package app.io

import java.io.File

public val File.nameWithoutExtension: String
    get() = name.substringBeforeLast('.')
