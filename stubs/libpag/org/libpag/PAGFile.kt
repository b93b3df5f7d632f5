// Stand-in for libpag's PAGFile (served, but its renderer is native code built only for Android ABIs): a loaded animation file, no decoding.
package org.libpag

import android.content.res.AssetManager
import java.io.File

class PAGFile private constructor(val path: String) {
    companion object {
        /** Null when the file can't be read, as the real loader answers. */
        @JvmStatic
        fun Load(path: String?): PAGFile? =
            path?.takeIf { File(it).isFile }?.let { PAGFile(it) }

        @JvmStatic
        fun Load(assets: AssetManager, path: String): PAGFile? =
            runCatching { assets.open(path).close(); PAGFile("assets://$path") }.getOrNull()
    }
}
