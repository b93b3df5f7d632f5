package app.qr

import android.graphics.Bitmap
import app.common.DefaultQrDecoder
import e5.a_2.syncDecodeQRCode

object QrDecoder : DefaultQrDecoder {
    /**
     * Returns whatever syncDecodeQRCode yields, so the caller waits for decoding.
     */
    override fun decode(bitmap: Bitmap): String {
        return syncDecodeQRCode(bitmap)
    }
}
