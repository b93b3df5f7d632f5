// Stand-in for PictureSelector (not served): picks through the system picker or camera and copies the result to the cache folder.
package com.luck.picture.lib.basic

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import java.io.File

class PictureSelector private constructor(private val activity: Activity) {

    fun openGallery(mimeType: Int) = PictureSelectionModel(activity, mimeType, false)

    /**
     * Always captures a JPEG photo, even when asked for video, whereas the library's camera
     * records a video for ofVideo.
     */
    fun openCamera(mimeType: Int) = PictureSelectionModel(activity, mimeType, true)

    companion object {
        @JvmStatic
        fun create(activity: Activity) = PictureSelector(activity)
    }
}

class PictureSelectionModel(private val activity: Activity, private val mimeType: Int, private val camera: Boolean) {
    private var maxSelectNum = 1
    private var front = false

    // The system picker draws its own thumbnails and has no minimum or single mode.
    fun setImageEngine(engine: ImageEngine) = this

    fun setMaxSelectNum(count: Int) = apply { maxSelectNum = count }

    fun setMinSelectNum(count: Int) = this

    /**
     * Shares one limit with setMaxSelectNum, so whichever is called last wins; the library keeps a
     * separate limit for videos.
     */
    fun setMaxVideoSelectNum(count: Int) = apply { maxSelectNum = count }

    fun setSelectionMode(mode: Int) = this

    fun isCameraAroundState(front: Boolean) = apply { this.front = front }

    fun forResult(listener: OnResultCallbackListener<LocalMedia>) {
        val host = activity as? FragmentActivity ?: return listener.onCancel()
        val fragment = PickFragment(mimeType, camera, front, maxSelectNum, listener)
        host.supportFragmentManager.beginTransaction().add(fragment, "picture_selector").commitAllowingStateLoss()
    }
}

/** Starts the system picker or camera and answers the listener once. */
class PickFragment(
    private val mimeType: Int = SelectMimeType.ofImage(),
    private val camera: Boolean = false,
    private val front: Boolean = false,
    private val maxSelectNum: Int = 1,
    private val listener: OnResultCallbackListener<LocalMedia>? = null
) : Fragment() {
    private var photo: File? = null

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        val type = if (mimeType == SelectMimeType.ofVideo()) "video/*" else "image/*"
        val intent = if (camera) {
            val file = File(requireContext().cacheDir, "camera_${System.currentTimeMillis()}.jpg").also { photo = it }
            Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(requireContext(), requireContext().packageName + ".fileProvider", file))
                .putExtra("android.intent.extras.CAMERA_FACING", if (front) 1 else 0)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        } else {
            Intent(Intent.ACTION_GET_CONTENT).setType(type).putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectNum > 1)
        }
        @Suppress("DEPRECATION")
        startActivityForResult(intent, 1)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        if (resultCode != Activity.RESULT_OK) return listener?.onCancel() ?: Unit
        val photoFile = photo
        val media = if (photoFile != null) {
            arrayListOf(LocalMedia(photoFile.path, photoFile.name, photoFile.length(), "image/jpeg"))
        } else {
            val uris = data?.clipData?.let { clip -> (0 until clip.itemCount).map { clip.getItemAt(it).uri } } ?: listOfNotNull(data?.data)
            // Picks beyond maxSelectNum are dropped here, because the system picker cannot cap a
            // multiple selection; for example, five picks with a limit of 3 keep the first three.
            ArrayList(uris.take(maxSelectNum).map { copy(it) })
        }
        listener?.onResult(media)
    }

    private fun copy(uri: Uri): LocalMedia {
        val resolver = requireContext().contentResolver
        val type = resolver.getType(uri) ?: ""
        val file = File(requireContext().cacheDir, "pick_${System.nanoTime()}." + (type.substringAfter('/', "bin")))
        resolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
        return LocalMedia(file.path, file.name, file.length(), type)
    }
}
