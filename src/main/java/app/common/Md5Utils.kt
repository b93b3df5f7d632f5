/*
 * Hashes a string's UTF-8 bytes with MD5 and returns 32 lowercase hex digits, except that an empty
 * input is returned unchanged.
 */
package app.common

import android.text.TextUtils
import java.security.MessageDigest

internal class Md5Utils {

    companion object {

        fun md5(md5: String): String {
            if (TextUtils.isEmpty(md5)) {
                return md5
            }
            val hash: ByteArray
            try {
                val digest: MessageDigest = MessageDigest.getInstance("MD5")
                hash = digest.digest(md5.toByteArray(charset("UTF-8")))
            } catch (e: Exception) {
                throw RuntimeException(e.message, e)
            }
            val hex = StringBuilder(hash.size * 2)
            for (b in hash) {
                // Bytes below 0x10 get a leading zero, so 0x0A becomes 0a and every byte takes
                // exactly two digits.
                if (b.toInt().and(0xFF) < 0x10) hex.append("0")
                hex.append(Integer.toHexString(b.toInt().and(0xFF)))
            }
            return hex.toString()
        }
    }
}
