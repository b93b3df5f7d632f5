package app.common2

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import android.util.Xml
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.util.zip.ZipFile

/**
 * 文件、图片与资源的读写工具
 */
object ImageSaver {

    fun buildPath(dir: String, fileName: String): String = dir + File.separator + fileName

    fun getFilePath(dir: String, fileName: String): String = buildPath(dir, fileName)

    fun exists(path: String): Boolean = File(path).exists()

    fun isFileExists(path: String): Boolean = exists(path)

    // Entries whose path leaves destDir are skipped.
    fun unzip(zipPath: String, destDir: String) {
        val root = File(destDir).canonicalFile
        ZipFile(zipPath).use { zip ->
            for (entry in zip.entries()) {
                val out = File(root, entry.name).canonicalFile
                if (!out.path.startsWith(root.path)) continue
                if (entry.isDirectory) {
                    out.mkdirs()
                } else {
                    out.parentFile?.mkdirs()
                    zip.getInputStream(entry).use { input -> out.outputStream().use { input.copyTo(it) } }
                }
            }
        }
    }

    fun saveBitmap(bitmap: Bitmap, path: String): Boolean {
        File(path).parentFile?.mkdirs()
        return FileOutputStream(path).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    // Without the gallery the image goes to the app's own pictures folder.
    fun saveBitmap(context: Context, bitmap: Bitmap, toGallery: Boolean, callback: (Boolean) -> Unit) {
        if (toGallery) {
            saveToGallery(context, bitmap, true, callback)
        } else {
            val dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: context.filesDir
            callback(saveBitmap(bitmap, buildPath(dir.path, "IMG_${System.currentTimeMillis()}.png")))
        }
    }

    fun saveToGallery(context: Context, bitmap: Bitmap, refreshGallery: Boolean, callback: (Boolean) -> Unit) {
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_${System.currentTimeMillis()}.png")
            put(MediaStore.Images.Media.MIME_TYPE, "image/png")
        }
        val resolver = context.contentResolver
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        val saved = uri != null && resolver.openOutputStream(uri)?.use {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
        } == true
        if (saved && refreshGallery) {
            context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri))
        }
        callback(saved)
    }

    fun saveImage(context: Context, bitmap: Bitmap) = saveToGallery(context, bitmap, true) {
        ToastUtil.showToast(if (it) "保存成功" else "保存失败")
    }

    fun toBase64(path: String): String = Base64.encodeToString(File(path).readBytes(), Base64.NO_WRAP)

    fun encodeImage(path: String): String? = if (exists(path)) toBase64(path) else null

    // A video is sent as its first frame, JPEG in Base64; "" when it can't be read.
    fun encodeVideo(path: String): String {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(path)
            val frame = retriever.getFrameAtTime(0) ?: return ""
            val out = ByteArrayOutputStream()
            frame.compress(Bitmap.CompressFormat.JPEG, 80, out)
            Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
        } catch (e: Exception) {
            ""
        } finally {
            retriever.release()
        }
    }

    // The drawable is looked up by name (no extension) and its raw bytes are copied.
    fun copyFromDrawable(context: Context, name: String, destDir: String, fileName: String): Boolean {
        val id = context.resources.getIdentifier(name, "drawable", context.packageName)
        if (id == 0) return false
        return copy(context.resources.openRawResource(id), destDir, fileName)
    }

    fun copyFromAssets(context: Context, assetPath: String, destDir: String, fileName: String): Boolean =
        try {
            copy(context.assets.open(assetPath), destDir, fileName)
        } catch (e: Exception) {
            false
        }

    private fun copy(input: InputStream, destDir: String, fileName: String): Boolean {
        File(destDir).mkdirs()
        input.use { i -> FileOutputStream(buildPath(destDir, fileName)).use { i.copyTo(it) } }
        return true
    }

    /**
     * Reads assets/languageList/<folder>/strings.xml (Android strings format) into name→text.
     * A missing folder throws FileNotFoundException.
     */
    fun loadStringsFromLanguageList(context: Context, folderName: String): JSONObject {
        val json = JSONObject()
        context.assets.open("languageList/$folderName/strings.xml").use { input ->
            val parser = Xml.newPullParser()
            parser.setInput(input, "UTF-8")
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType == XmlPullParser.START_TAG && parser.name == "string") {
                    val name = parser.getAttributeValue(null, "name")
                    json.put(name, parser.nextText())
                }
            }
        }
        return json
    }

    fun loadDefaultStrings(context: Context): JSONObject = loadStringsFromLanguageList(context, "values")
}
