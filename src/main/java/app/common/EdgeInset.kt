/*
 * Plain value holding four integer insets: top, bottom, left, right.
 */
package app.common

data class EdgeInset(val top: Int, val bottom: Int, val left: Int, val right: Int)
