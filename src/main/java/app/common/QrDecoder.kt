/*
 * Contract for turning a bitmap into decoded text, where null is an allowed result.
 */
package app.common

import android.graphics.Bitmap

interface QrDecoder {
  fun decode(bitmap: Bitmap): String?
}
