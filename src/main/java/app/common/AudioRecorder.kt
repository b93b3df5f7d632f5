package app.common

import android.content.Context
import android.media.MediaRecorder
import java.io.File

/**
 * 录音（MediaRecorder，AAC 写入缓存目录）
 */
class AudioRecorder private constructor(private val context: Context) {

    interface RecordCallback {
        fun onComplete(path: String?)

        fun onStart()
    }

    private var recorder: MediaRecorder? = null
    private var file: File? = null
    private var startTime = 0L
    private var duration = 0L
    private var callback: RecordCallback? = null

    fun start(callback: RecordCallback) {
        val output = File(context.cacheDir, "record_${System.currentTimeMillis()}.m4a")
        @Suppress("DEPRECATION")
        recorder = MediaRecorder().apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            setOutputFile(output.path)
            prepare()
            start()
        }
        file = output
        this.callback = callback
        startTime = System.currentTimeMillis()
        callback.onStart()
    }

    /** Ends the recording; the callback gets its path, or null when nothing was recorded. */
    fun stop() {
        val current = recorder ?: return callback?.onComplete(null) ?: Unit
        recorder = null
        duration = (System.currentTimeMillis() - startTime) / 1000
        val path = try {
            current.stop()
            file?.path
        } catch (e: RuntimeException) {
            null
        } finally {
            current.release()
        }
        callback?.onComplete(path)
    }

    /** Seconds of the last recording. */
    fun recordDuration(): Long = duration

    companion object {
        @Volatile
        private var instance: AudioRecorder? = null

        fun getInstance(context: Context): AudioRecorder =
            instance ?: synchronized(this) {
                instance ?: AudioRecorder(context.applicationContext).also { instance = it }
            }
    }
}
