// Stand-in for libpag's PAGScaleMode constants.
package org.libpag

object PAGScaleMode {
    const val None = 0
    const val Stretch = 1
    const val LetterBox = 2
    const val Zoom = 3
}
