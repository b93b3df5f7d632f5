// Stand-in for IjkPlayer's IMediaPlayer (not served): the player type and its listeners.
package tv.danmaku.ijk.media.player

/**
 * Only the size is declared here; IjkPlayer's IMediaPlayer also declares the playback calls, which
 * here exist only on IjkMediaPlayer.
 */
interface IMediaPlayer {
    val videoWidth: Int
    val videoHeight: Int

    interface OnPreparedListener { fun onPrepared(mp: IMediaPlayer?) }
    interface OnCompletionListener { fun onCompletion(mp: IMediaPlayer?) }
    interface OnSeekCompleteListener { fun onSeekComplete(mp: IMediaPlayer?) }
    interface OnBufferingUpdateListener { fun onBufferingUpdate(mp: IMediaPlayer?, percent: Int) }
    interface OnVideoSizeChangedListener {
        fun onVideoSizeChanged(mp: IMediaPlayer?, width: Int, height: Int, sarNum: Int, sarDen: Int)
    }
    interface OnErrorListener { fun onError(mp: IMediaPlayer?, what: Int, extra: Int): Boolean }
    interface OnInfoListener { fun onInfo(mp: IMediaPlayer?, what: Int, extra: Int): Boolean }
    interface OnTimedTextListener { fun onTimedText(mp: IMediaPlayer?, text: IjkTimedText?) }
}
