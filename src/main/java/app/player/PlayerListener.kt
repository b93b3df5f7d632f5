/*
 * Declares callbacks for playback start, errors, completion, playing changes and readiness.
 */
package app.player

interface PlayerListener {

    fun onPlay()

    fun onError(what: Int, message: String?)

    fun onComplete()

    fun onPlayingChanged(isPlaying: Boolean)

    fun onPrepared()
}
