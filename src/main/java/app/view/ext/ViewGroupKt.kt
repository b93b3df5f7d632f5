/*
 * Returns the child at index, throwing IndexOutOfBoundsException when getChildAt returns null.
 */
package app.view.ext

import android.view.View
import android.view.ViewGroup

fun ViewGroup.getChildView(index: Int): View = getChildAt(index) ?: throw IndexOutOfBoundsException("Index: $index, Size: $childCount")
