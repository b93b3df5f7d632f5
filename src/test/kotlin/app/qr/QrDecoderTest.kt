/*
 * Tests QrUtils.decode on a generated QR bitmap and on a blank one, and checks that the result
 * dialog copies its text to the clipboard. The decode helper turns the callback into a return
 * value by polling.
 */
package app.qr

import android.app.Activity
import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import app.common.QrUtils
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class QrDecoderTest {
    private fun decode(bitmap: Bitmap): String? {
        var result: String? = null
        QrUtils.decode(bitmap) { result = it }
        // Polls up to 200 times, draining the main looper and then sleeping 10 ms each time, about
        // 2 s in all, because the callback may be posted from another thread. It returns null if
        // nothing arrived.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (result != null) return result
            Thread.sleep(10)
        }
        return result
    }

    @Test
    fun decodesAQrImageAndGivesEmptyForNone() {
        val size = 120
        val matrix = QRCodeWriter().encode("https://example.com/a?b=1", BarcodeFormat.QR_CODE, size, size)
        // Pixels are laid out row by row as createBitmap expects: index it is column it % size and
        // row it / size. Each set module becomes black.
        val pixels = IntArray(size * size) { if (matrix[it % size, it / size]) Color.BLACK else Color.WHITE }
        // The Application set the decoder at start.
        assertEquals("https://example.com/a?b=1", decode(Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)))
        val blank = IntArray(size * size) { Color.WHITE }
        // An image with no code gives the empty string, not null.
        assertEquals("", decode(Bitmap.createBitmap(blank, size, size, Bitmap.Config.ARGB_8888)))
    }

    @Test
    fun resultDialogCopiesTheText() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        QrResultDialogs.showResultDialog(activity, content = "copied text")
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("copied text", clipboard.primaryClip!!.getItemAt(0).text)
    }
}
