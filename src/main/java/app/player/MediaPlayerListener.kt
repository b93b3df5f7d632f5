/*
 * Receives player events: completion, errors and info codes, preparation, seek completion, video
 * size and buffer progress.
 */
package app.player

/**
 * Events are re-posted via callbackHandler. extra holds the native int code as text.
 */
interface MediaPlayerListener {
    fun onCompletion()
    fun onError(what: Int, extra: String)
    fun onInfo(what: Int, extra: String)
    fun onPrepared()
    fun onSeekComplete()
    fun onVideoSizeChanged(width: Int, height: Int)
    fun setBufferProgress(progress: Int)
}
