/*
 * Implements the common QR decoder interface by decoding the bitmap synchronously through the
 * zxing-based library.
 */
package app.qr

import android.graphics.Bitmap
import app.common.QrDecoder as DefaultQrDecoder
import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder.syncDecodeQRCode

object QrDecoder : DefaultQrDecoder {
    override fun decode(bitmap: Bitmap): String? {
        return syncDecodeQRCode(bitmap)
    }
}
