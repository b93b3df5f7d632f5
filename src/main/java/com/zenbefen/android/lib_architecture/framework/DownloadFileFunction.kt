/*
 * Maps a response body to a file in the given directory, creating the directory when it is missing
 * and copying the body to disk in 1 KB chunks. An extension taken from the response subtype is
 * added only when the given name has no dot.
 */
package com.zenbefen.android.lib_architecture.framework

import app.debuglog.DebugLog
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import okhttp3.ResponseBody
import network.ResultMapper

/**
 * 功能:
 *      将byte数组文件下载到本地文件
 */
class DownloadFileFunction(
    val directory: String,
    val fileName: String
) : ResultMapper<Any, File> {
    override fun apply(t: Any): File {
        // The input must be a ResponseBody; any other type throws ClassCastException.
        val responseBody = t as ResponseBody
        val mediaType = responseBody.contentType()

        val dir = File(directory)
        if (!dir.exists()) {
            dir.mkdirs()
        }

        // Example: fileName "theme" with content type image/png gives theme.png, while "theme.zip"
        // is kept as it is.
        val file = if (mediaType != null && !fileName.contains(".")) {
            val fileType = mediaType.subtype
            File(dir, "$fileName.$fileType")
        } else {
            File(dir, fileName)
        }

        DebugLog.debug("ConfigCenter", "download: ${file.absoluteFile}")

        BufferedInputStream(responseBody.byteStream()).use { input ->
            BufferedOutputStream(FileOutputStream(file)).use { output ->
                val bytes = ByteArray(1024)
                while (true) {
                    val count = input.read(bytes)
                    if (count != -1) {
                        output.write(bytes, 0, count)
                    } else {
                        // read returns -1 at end of stream; returning inside use still closes both
                        // streams.
                        return file
                    }
                }
            }
        }

    }
}
