/*
 * Turns a FrameLayout into a video player. It inflates its own controls, creates an IjkVideoPlayer
 * for each playback and draws frames on a TextureView placed in videoViewLayout. Playback starts
 * at startPlay. The engine then reports back through the MediaPlayerListener callbacks
 * (onPrepared, onVideoSizeChanged, onInfo, onCompletion, onError), and each callback moves
 * playerState and updates the icons, poster and timers. Two java.util.Timer tasks drive the UI: a
 * 300 ms task posts progress updates to the view thread, and a one-shot 2500 ms task hides the
 * controls. Fullscreen removes the view from its parent, hands it to FullscreenHelper and re-adds
 * it with the saved size on exit. A DLNA broadcast receiver and an AirPlay controller are released
 * on detach and recreated on attach.
 */
package com.zenbefen.android.lib_hogeview.view.player

import airplay.AirPlayController
import airplay.AirPlayFactory
import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.MutableContextWrapper
import android.content.pm.ActivityInfo
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.GestureDetectorCompat
import app.callback.CallbackRegistry
import com.zenbefen.android.lib_hogeview.R
import com.idlefish.flutterboost.containers.FlutterBoostActivity
import app.common2.DisplayUtils
import app.common2.FoldScreenUtil
import app.common2.ImageUtil
import app.common2.SafeExecutor
import app.common2.TimeFormatter
import app.common2.ToastUtil
import app.common2.ViewUtils
import app.debuglog.DebugLog
import helper.FullscreenHelper
import helper.VideoRenderHelper
import app.context.AppContext
import app.player.CloseMode as BackStatus
import app.player.ControlsListener
import app.player.PlayBean
import app.player.PlayState
import app.player.PlayerListener
import app.player.MediaPlayerListener
import app.player.ScaleSize
import app.player.ScreenMode
import app.player.AbstractVideoPlayer
import app.player.IjkVideoPlayer
import app.player.VideoPlayerController
import java.util.Timer
import java.util.TimerTask
import kotlin.math.abs
import kotlin.math.max

/**
 * Implements SeekBar.OnSeekBarChangeListener so progressBar drags arrive in the tracking callbacks
 * below. It also implements MediaPlayerListener so startPlay can hand the view to the engine with
 * setPlayerListener(this). The open methods getLayoutRes and onRootViewInflated are called from
 * init, so an override runs before the subclass's own property initializers.
 */
open class BaseVideoPlayer(
    context: Context,
    attrs: AttributeSet? = null
): FrameLayout(context, attrs), SeekBar.OnSeekBarChangeListener, MediaPlayerListener {
    //控件
    lateinit var videoPoster: ImageView
    lateinit var startButton: ImageView
    lateinit var progressLayout: LinearLayout
    lateinit var progressBar: SeekBar
    lateinit var currentTimeTextView: TextView
    lateinit var totalTimeTextView: TextView
    lateinit var actionLock: ImageView
    lateinit var volumeImageView: ImageView
    lateinit var brightnessImageView: ImageView
    lateinit var volumeTextView: TextView
    lateinit var brightnessTextView: TextView
    /**
     * Recreated by each startProgressTimer call and stopped by cancelProgressTimer; ticks run on
     * the Timer's own thread.
     */
    private var progressTimer: Timer? = null
    private var progressTask: ProgressTimerTask? = null
    /**
     * Filled only by initScreenSize during initViews; setPlayerScale uses these as the fullscreen
     * bounds and setVideoViewSize uses screenWidth as the small-window width.
     */
    private var screenWidth = 0
    private var screenHeight = 0
    /**
     * When true, setBackIcon applies setFixedBackStyle every time it shows the back button.
     */
    internal var isFixedBack = false //是否固定返回键
    internal var isFixedMore = false//是否固定更多图标
    internal var isLeaveStatusBarHeight = false
    var onUiVisibleListener: ControlsListener? = null//UI显示隐藏
    private var playerListener: PlayerListener? = null//播放状态监听
    /**
     * While true, setControlsVisibility leaves the header and controller untouched and the scroll
     * and double-tap gestures are ignored; only the lock icon still changes.
     */
    internal var isScreenLock = false
    private var dlnaReceiver: DLNAReceiver? = null
    /**
     * Starts as the constructor context and is replaced by the parent's context in
     * enterFullscreen; receiver registration and window calls use whatever value it holds at the
     * time.
     */
    var mContext: Context
    /**
     * Replaced with a new IjkVideoPlayer by every startPlay; startPlay, reset and onCompletion
     * release it.
     */
    var videoPlayer: AbstractVideoPlayer? = null
    var textureView: TextureView? = null//视频
    private val gestureListener: GestureListener = GestureListener()
    private val gestureDetector = GestureDetectorCompat(context, gestureListener)
    /**
     * Chosen on the first scroll event of a gesture and kept until ACTION_UP in onTouchEvent sets
     * it back to 0.
     */
    private var touchMode: Int = 0//手势滑动模式 0无 1水平 2音量 3亮度

    /**
     * Stays 0 until onVideoSizeChanged; setPlayerScale and setVideoViewSize return early while
     * either dimension is 0 or less.
     */
    private var videoWidth: Int = 0
    private var videoHeight: Int = 0
    var playerState: PlayState =  PlayState.STATE_NORMAL//播放器状态
    var screen: ScreenMode = ScreenMode.SCREEN_NORMAL //全屏状态
    private var playBean: PlayBean? = null
    var isVideoVertical: Boolean = false //是否是竖屏
    var isLivePlay: Boolean = false //是否是直播
    var isSplashPlay: Boolean = false //是否是开机广告播放
    /**
     * Last position passed to updateProgress; resetProgressUi clears it, and onStateComplete
     * reports it to mOnPlayCompleteListener.
     */
    private var lastPosition: Long = 0
    /**
     * Parent captured by enterFullscreen; exitFullscreen re-adds the view to it.
     */
    private var videoParent: ViewGroup? = null

    //头部布局
    internal lateinit var headerLayout: ConstraintLayout //头部布局
    internal lateinit var headerActionBack: ImageView //返回按钮
    private lateinit var headerTitle: TextView //标题
    lateinit var controllerLayout: RelativeLayout //控制器布局
    lateinit var videoViewLayout: RelativeLayout //视频布局
    lateinit var actionsLayout: LinearLayout //其他操作布局
    lateinit var volumeAdjustLayout: LinearLayout //音量调节
    lateinit var brightnessAdjustLayout: LinearLayout//亮度调节
    lateinit var loadingIcon: ProgressBar //loading图标
    /**
     * -1 means no seek is pending. After a drag it holds the target percent so progress ticks
     * older than the seek cannot pull the bar back.
     */
    private var seekProgress: Int = -1 //记录Seek值
    internal var backStatus = BackStatus.CLOSE //返回按钮状态, 竖屏初始值 BACK回退 CLOSE关闭 HIDDEN隐藏
    /**
     * Captured from the measured size in enterFullscreen. -1 means never captured, and then
     * exitFullscreen falls back to MATCH_PARENT.
     */
    private var videoLayoutWidth: Int = -1 //小屏播放器宽度
    private var videoLayoutHeight: Int = -1 //小屏播放器高度
    private val fullscreenHelper = FullscreenHelper()
    /**
     * Set from the msg of onInfo when what is 10001 and passed to VideoRenderHelper.bind.
     */
    private var videoRotation: Int = 0
    /**
     * Created in initViews and again in onAttachedToWindow when onDetachedFromWindow has released
     * it.
     */
    var airPlayUtil: AirPlayController? = null

    companion object {}
    /**
     * mContext must be assigned first because registerDlnaReceiver registers through it. The
     * lateinit view fields are usable only after initViews returns.
     */
    init {
        this.mContext = context
        registerDlnaReceiver()
        initViews()
    }

    /**
     * The returned layout must contain every id looked up in initViews; a missing one makes its
     * findViewById(...)!! throw NullPointerException during construction.
     */
    open fun getLayoutRes(): Int = R.layout.video_player_layout

    /**
     * Called after all views are found and the click listeners are set, but before initScreenSize
     * and the AirPlay controller are created.
     */
    open fun onRootViewInflated(rootView: View) {}

    fun setIsFixedBack(fixed: Boolean) { isFixedBack = fixed }

    fun setIsFixedMore(fixed: Boolean) { isFixedMore = fixed }

    fun setIsLeaveStatusBarHeight(leave: Boolean) { isLeaveStatusBarHeight = leave }

    fun setIsLive(live: Boolean) { isLivePlay = live }

    fun setIsSplashPlay(splash: Boolean) { isSplashPlay = splash }

    fun setIsVertical(vertical: Boolean) { isVideoVertical = vertical }

    fun setBackStatus(backStatus: BackStatus) {
        this.backStatus = backStatus
    }

    fun setPlayerListener(listener: PlayerListener) {
        playerListener = listener
    }

    /**
     * Returns 0 when there is no player or the engine throws, so percent-to-position conversions
     * then come out as 0.
     */
    fun getDuration(): Long =
        try {
            videoPlayer?.getDuration() ?: 0
        } catch (e: Exception) {
            0
        }

    fun isFullScreen(): Boolean = screen == ScreenMode.SCREEN_FULLSCREEN
    fun isTinyScreen(): Boolean = screen == ScreenMode.SCREEN_TINY

    /**
     * The default argument reads backStatus at call time. HIDDEN hides the button, BACK shows the
     * back arrow, and CLOSE or null shows the close icon. The fixed style is applied only when the
     * button is shown.
     */
    private fun setBackIcon(v:BackStatus? = backStatus){
        if(v==BackStatus.HIDDEN){//此时不显示返回按钮
            headerActionBack.visibility = View.GONE
        }else{//其他情况都显示
            headerActionBack.visibility = View.VISIBLE
            if(v==BackStatus.BACK){
                headerActionBack.setImageResource(R.drawable.player_icon_back_white)
            }else{
                headerActionBack.setImageResource(R.drawable.player_icon_close_white)
            }
            if(isFixedBack){//固定返回键
                setFixedBackStyle()
            }
        }
    }

    private fun setPlayIcon(isPlaying: Boolean) {
        startButton.setImageResource(
            if (isPlaying) R.drawable.player_icon_pause
            else R.drawable.player_icon_play
        )
    }

    /**
     * Fullscreen always exits first and the tiny screen ignores the press. CLOSE detaches the
     * player from the controller. Any other status goes through handleBackPress, which acts only
     * for BACK, so HIDDEN does nothing.
     */
    fun onBackClick() {
        if (screen == ScreenMode.SCREEN_FULLSCREEN) {
            exitFullscreen()
        } else if (screen == ScreenMode.SCREEN_TINY) {
            return
        } else if(backStatus==BackStatus.CLOSE){
            VideoPlayerController.getInstance().detachPlayer(mContext)
            playerListener?.onPlayingChanged(true);
        } else {
            handleBackPress()
        }
    }

    /**
     * Any exception from unregisterReceiver is swallowed. Setting the field to null lets
     * onAttachedToWindow register a new receiver.
     */
    fun unregisterDlnaReceiver() {
        try {
            if (dlnaReceiver != null) {
                mContext.unregisterReceiver(dlnaReceiver)
                dlnaReceiver = null
            }
        } catch (e: Exception) {
        }
    }

    //进入全屏
    fun enterFullscreenIfNeeded() {
        // enterFullscreen repeats the fullscreen check and also refuses the tiny screen.
        if(playerState != PlayState.STATE_AUTO_COMPLETE){//播放结束时不能全屏
            if(screen != ScreenMode.SCREEN_FULLSCREEN){
                enterFullscreen()
            }
        }
    }

    /**
     * Only the fullscreen button id is handled here; subclasses override this for their own
     * buttons.
     */
    open fun onViewClick(v: View?) {
        when (v?.getId()) {
            R.id.player_action_full_screen -> {
                enterFullscreenIfNeeded()
            }
        }
    }

    /**
     * Runs from HideControllerTask on the Timer thread. The visibility change is posted to the
     * view thread, but the listener is called on the timer thread. Normal, error and completed
     * states keep the controls visible.
     */
    fun hideControllerDelayed() {
        when (playerState) {
            PlayState.STATE_NORMAL,
            PlayState.STATE_ERROR,
            PlayState.STATE_AUTO_COMPLETE -> {}

            else -> {
                onUiVisibleListener?.onControlsVisibilityChanged(false)
                post {
                    setControlsVisibility(
                        View.GONE, View.GONE, View.GONE
                    )
                }
            }
        }
    }

    /**
     * Finds every lateinit view, wires the back, play and lock buttons and makes this view the
     * seekbar listener, then lets subclasses hook in before the screen size and AirPlay are set
     * up.
     */
    fun initViews() {
        val v = inflate(mContext, getLayoutRes(), this)
        headerLayout = v.findViewById(R.id.player_header_layout)!!
        headerActionBack = v.findViewById(R.id.player_header_back)!!
        headerTitle = v.findViewById(R.id.player_header_title)!!

        controllerLayout = v.findViewById(R.id.player_controller_layout)!!
        videoViewLayout = v.findViewById(R.id.video_view_layout)!!
        actionsLayout = v.findViewById(R.id.player_controller_actions)!!
        volumeAdjustLayout = v.findViewById(R.id.volume_adjust_layout)!!
        brightnessAdjustLayout = v.findViewById(R.id.brightness_adjust_layout)!!

        progressLayout = v.findViewById(R.id.player_progress_layout)!!
        progressBar = v.findViewById(R.id.player_controller_seekbar)!!
        currentTimeTextView = v.findViewById(R.id.player_progress_current)!!
        totalTimeTextView = v.findViewById(R.id.player_progress_total)!!
        loadingIcon = v.findViewById(R.id.video_player_loading)!!

        videoPoster = v.findViewById(R.id.video_player_poster)!!
        startButton = v.findViewById(R.id.player_controller_play)!!

        volumeImageView = v.findViewById(R.id.iv_volume_adjust)!!
        brightnessImageView = v.findViewById(R.id.iv_brightness_adjust)!!
        volumeTextView = v.findViewById(R.id.tv_volume_adjust)!!
        brightnessTextView = v.findViewById(R.id.tv_brightness_adjust)!!
        actionLock = v.findViewById(R.id.player_action_lockscreen)!!

        headerActionBack.setOnClickListener { onBackClick() }
        startButton.setOnClickListener { togglePlay() }
        actionLock.setOnClickListener { toggleScreenLock() }
        progressBar.setOnSeekBarChangeListener(this)

        onRootViewInflated(v)

        // Needs an Activity reachable from mContext; initScreenSize asserts that one exists.
        initScreenSize()

        val currentContext = mContext
        // Uses mContext when it is an Activity, otherwise the app's current activity from
        // AppContext.
        airPlayUtil = if (currentContext is Activity) {
            AirPlayFactory.create(currentContext, false)
        } else {
            AirPlayFactory.create(AppContext.getInstance().activity, false)
        }
        airPlayUtil?.start()
    }

    /**
     * Order matters because setControlsVisibility skips the header and controller while locked.
     * Unlocking clears the flag before showing them, and locking hides them before setting the
     * flag.
     */
    fun toggleScreenLock(){
        if (isScreenLock) {
            actionLock.setImageResource(R.drawable.player_icon_unlock)
            isScreenLock = false
            setControlsVisibility(View.VISIBLE, View.VISIBLE, View.VISIBLE)
        } else {
            actionLock.setImageResource(R.drawable.player_icon_lock)
            setControlsVisibility(View.GONE, View.GONE, View.VISIBLE)
            isScreenLock = true
        }
    }

    /**
     * Pauses only when playing; showDlnaLayout uses it.
     */
    fun togglePlayFromPlaying() {
        if (playerState == PlayState.STATE_PLAYING) {
            togglePlay()
        }
    }

    /**
     * Resumes or starts only from NORMAL or PAUSE; onDlnaQuit uses it.
     */
    fun togglePlayFromPaused() {
        if (playerState == PlayState.STATE_NORMAL || playerState == PlayState.STATE_PAUSE) {
            togglePlay()
        }
    }

    /**
     * Worked case: a drag to 60 sets seekProgress to 60. A tick reporting 40 returns before any
     * text changes. A tick reporting 61 clears seekProgress but leaves the bar at the user's 60
     * for that tick. A position of 0 leaves the current-time text unchanged.
     */
    fun updateProgress(percent: Int, position: Long, duration: Long) {
        lastPosition = position
        if (seekProgress != -1) {
            if (seekProgress <= percent) {
                seekProgress = -1
            } else {
                return
            }
        } else {
            progressBar.progress = percent
        }
        if (position != 0L) {
            currentTimeTextView.text = TimeFormatter.format(position)
        }
        totalTimeTextView.text = TimeFormatter.format(duration)
    }

    /**
     * Called by enterFullscreen. It always shows the back arrow, whatever backStatus holds, and
     * tells mOnFullScreenListener that fullscreen is on.
     */
    open fun showHeaderLayout() {
        setControlsVisibility(View.VISIBLE, View.VISIBLE, View.VISIBLE)
        headerActionBack.visibility = View.VISIBLE
        headerTitle.visibility = View.VISIBLE
        setBackIcon(BackStatus.BACK)
        mOnFullScreenListener?.onFullScreenChanged(true)
    }

    /**
     * Called by exitFullscreen. It hides the lock icon and title and restores the back icon from
     * the stored backStatus.
     */
    open fun hideHeaderLayout() {
        setControlsVisibility(View.VISIBLE, View.VISIBLE, View.GONE)
        headerTitle.visibility = View.GONE
        setBackIcon()
        mOnFullScreenListener?.onFullScreenChanged(false)
    }

    /**
     * The complete listener fires before the state changes and receives realPlayerDuration, which
     * counts 300 per progress tick, plus the last position. Copying the total text to the current
     * text makes the UI show the end of the video.
     */
    open fun onStateComplete() {
        DebugLog.log("onStateComplete  [${hashCode()}] ")
        mOnPlayCompleteListener?.onPlayComplete(realPlayerDuration, lastPosition)
        playerState = PlayState.STATE_AUTO_COMPLETE
        cancelProgressTimer()
        setPlayIcon(false)
        progressBar.progress = 100
        currentTimeTextView.text = totalTimeTextView.text
        videoPoster.visibility = View.VISIBLE
        playerListener?.onComplete()
    }

    /**
     * Only moves the state and UI to error; onError follows this with reset, which sets the state
     * to NORMAL.
     */
    fun onStateError(what: Int, msg: String?) {
        DebugLog.log("onStateError  [${hashCode()}] ")
        playerState = PlayState.STATE_ERROR
        setPlayIcon(false)
        cancelProgressTimer()
        playerListener?.onError(what, msg)
    }

    /**
     * The engine is started as soon as it is prepared, so preparing always leads straight into
     * playback.
     */
    override fun onPrepared() {
        DebugLog.log("onPrepared  [${hashCode()}] ")
        playerState = PlayState.STATE_PREPARED
        videoPlayer?.start()
        onStatePlaying()
    }

    fun onStateNormal() {
        DebugLog.log("onStateNormal  [${hashCode()}] ")
        playerState = PlayState.STATE_NORMAL
        setPlayIcon(false)
        cancelProgressTimer()
        videoPoster.visibility = View.VISIBLE
    }

    /**
     * The progress timer keeps running because ProgressTimerTask also updates in the PAUSE state.
     */
    open fun onStatePause() {
        DebugLog.log("onStatePause  [${hashCode()}] ")
        playerState = PlayState.STATE_PAUSE
        setPlayIcon(false)
        startProgressTimer()
    }

    /**
     * Always sizes the view with the small-window rule in setVideoViewSize; setPlayerScale handles
     * the fullscreen sizes.
     */
    override fun onVideoSizeChanged(width: Int, height: Int) {
        DebugLog.log("onVideoSizeChanged:width=" + width + ";height=" + height)
        videoWidth = width
        videoHeight = height
        setVideoViewSize()
    }

    /**
     * Hides the loading spinner and poster, restarts the progress timer and schedules the controls
     * to hide in 2500 ms.
     */
    open fun onStatePlaying() {
        DebugLog.log("onStatePlaying  [${hashCode()}] ")
        playerState = PlayState.STATE_PLAYING
        loadingIcon.visibility = View.GONE //进度条
        videoPoster.visibility = View.INVISIBLE //封面图
        setPlayIcon(true)
        startProgressTimer()
        startHideTimer()
        VideoPlayerController.getInstance().updateAudioState()
        playerListener?.onPrepared();
    }

    /**
     * Leaves fullscreen first so the view is back in its original parent. It then marks
     * completion, releases the engine and clears the keep-screen-on flag on the host window.
     */
    override fun onCompletion() {
        DebugLog.log("onAutoCompletion  [${hashCode()}] ")
        if (screen == ScreenMode.SCREEN_FULLSCREEN) {
            exitFullscreen()
        }

        setPlayIcon(false)
        cancelProgressTimer()
        onStateComplete()

        videoPlayer?.release()
        val window: Window? = DisplayUtils.getWindow(mContext)
        window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * Clears the progress bar and both time texts before the new source loads, so stale times from
     * the previous video never show.
     */
    fun onStatePreparing() {
        DebugLog.log("onStatePreparing  [${hashCode()}] ")
        playerState = PlayState.STATE_PREPARING
        if(isSplashPlay){
            loadingIcon.visibility = View.VISIBLE
        }else{
            loadingIcon.visibility = View.VISIBLE
        }
        setPlayIcon(false)
        resetProgressUi()
        playerListener?.onPlay()
    }

    override fun onSeekComplete() {}

    /**
     * Only what == 10001 is handled. msg is read as an integer rotation and the TextureView is
     * bound again with it.
     */
    override fun onInfo(what: Int, msg: String) {
        if (what == 10001) {
            videoRotation = msg.toInt()
            VideoRenderHelper.bind(mContext, this, textureView, videoRotation, false)
        }
    }

    /**
     * Needs a bean with a non-empty sourceUrl, otherwise a toast is shown. NORMAL and
     * AUTO_COMPLETE start a fresh playback, PLAYING pauses, PAUSE resumes, and other states such
     * as PREPARING or ERROR are ignored.
     */
    fun togglePlay() {
        if (playBean == null || TextUtils.isEmpty(playBean?.sourceUrl)) {
            ToastUtil.showToastRes(com.zenbefen.android.lib_base.R.string.hmas_play_url_is_empty)
            return
        }
        when (playerState) {
            PlayState.STATE_NORMAL -> {
                startPlay()
            }
            PlayState.STATE_PLAYING -> {
                videoPlayer?.pause()
                onStatePause()

                mOnPlayListener?.onPlayingChanged(false)
            }
            PlayState.STATE_PAUSE -> {
                videoPlayer?.start()
                onStatePlaying()

                mOnPlayListener?.onPlayingChanged(true)
            }
            PlayState.STATE_AUTO_COMPLETE -> {
                startPlay()
            }
            else -> {
            }
        }
    }

    /**
     * Updates only the time label while dragging; the seek happens in onStopTrackingTouch. For
     * example, progress 25 with a duration of 200000 gives 25 * 200000 / 100 = 50000. Multiplying
     * before dividing keeps the Long math from truncating to 0.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            val duration = getDuration()
            val newPosition = progress * duration / 100
            currentTimeTextView.text = TimeFormatter.format(newPosition)
        }
    }

    /**
     * Stops progress ticks so they cannot move the bar under the finger, stops the hide timer, and
     * asks every ancestor not to intercept touches so scrolling containers do not steal the drag.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        DebugLog.log("Progress onStartTrackingTouch [${hashCode()}] ")
        cancelProgressTimer()
        cancelHideTimer()

        var parent = getParent()
        while (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true)
            parent = parent.getParent()
        }
    }

    /**
     * A seek happens only while playing or paused. For example, 60 with a duration of 200000 seeks
     * to 120000, and the listener gets 120 (position / 1000) plus the formatted text. Any speed
     * other than 1.0 is set again after seekTo.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        DebugLog.log("Progress onStopTrackingTouch [${hashCode()}] ")
        startProgressTimer()
        var parent = getParent()
        while (parent != null) {
            parent.requestDisallowInterceptTouchEvent(false)
            parent = parent.getParent()
        }

        if (playerState == PlayState.STATE_PLAYING || playerState == PlayState.STATE_PAUSE) {
            val newPosition = seekBar!!.progress * getDuration() / 100
            seekProgress = seekBar.progress
            val speed: Number? = videoPlayer?.getSpeed()
            videoPlayer?.seekTo(newPosition)
            if (speed != null && speed.toFloat() != 1.0f) {
                videoPlayer?.setSpeed(speed.toFloat())
            }
            DebugLog.log("Progress seekTo $newPosition [${hashCode()}] ")
            startHideTimer()

            mOnStopTrackingTouchListener?.onSeekComplete(
                newPosition / 1000,
                TimeFormatter.format(newPosition)
            )
        }
    }

    /**
     * The receiver and AirPlay are released here and recreated in onAttachedToWindow when the view
     * is attached again.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        unregisterDlnaReceiver()
        airPlayUtil?.release()
        airPlayUtil = null
    }

    // Fullscreen moves this view to another parent, which detaches it first; what the detach
    // released is set up again here.
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (dlnaReceiver == null) registerDlnaReceiver()
        if (airPlayUtil == null) {
            airPlayUtil = AirPlayFactory.create(mContext as? Activity ?: AppContext.getInstance().activity, false)
            airPlayUtil?.start()
        }
    }

    /**
     * Sends at most three error events per view instance, counted down by errorReportCount. After
     * this call the state ends as NORMAL, because reset runs onStateNormal.
     */
    override fun onError(what: Int, msg: String) {
        DebugLog.log("onError $what - $msg")
        if (errorReportCount > 0) {
            CallbackRegistry.callback("EventNativeVideoPlayError", Map::class.java)
                .dispatch(mapOf("what" to what, "msg" to msg))
            errorReportCount--
        }
        onStateError(what, msg)
        reset()
    }

    /**
     * Shows buffering as the seekbar's secondary progress; resetProgressUi sets it back to 0.
     */
    override fun setBufferProgress(progress: Int) {
        progressBar.secondaryProgress = progress
    }

    /**
     * ACTION_UP hides the volume or brightness panel and ends the gesture mode before the detector
     * sees the event. onDown returning true makes the detector's result keep the gesture stream
     * coming.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val action = event.actionMasked
        if (action == MotionEvent.ACTION_UP) {
            setAdjustLayoutVisibility(touchMode, View.GONE)
            touchMode = 0
        }

        return gestureDetector.onTouchEvent(event)
    }

    /**
     * Does nothing unless a videoPlayer already exists, that is, unless startPlay has run before.
     */
    fun playWithBean(bean: PlayBean?) {
        if (videoPlayer != null && bean != null) {
            setPlayBean(bean)
            startPlay()
        }
    }

    //重置
    open fun reset() {
        if (videoPlayer == null) return
        DebugLog.log("reset  [${hashCode()}] ")
        playerListener?.onPlayingChanged(false);
        cancelProgressTimer()
        resetProgressUi()
        videoViewLayout.removeAllViews()

        val window = DisplayUtils.getWindow(mContext)
        window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        videoPlayer?.release()
        onStateNormal()
    }

    fun seekTo(position: Long) {
        videoPlayer?.seekTo(position)
    }

    /**
     * Queries the engine only while playing or paused; otherwise it returns 0, and an
     * IllegalStateException from the engine also yields 0.
     */
    fun getCurrentPosition(): Long {
        var position: Long = 0
        val state: PlayState = playerState

        if (state == PlayState.STATE_PLAYING || state == PlayState.STATE_PAUSE) {
            try {
                position = videoPlayer!!.getCurrentPosition()
            } catch (e: IllegalStateException) {
                return position
            }
        }

        return position
    }

    /**
     * Treats INVISIBLE like GONE. Showing the controls schedules an automatic hide after 2500 ms,
     * while hiding them does not touch the timer.
     */
    fun toggleControls() {
        if (controllerLayout.visibility == View.GONE || controllerLayout.visibility == View.INVISIBLE) {
            setControlsVisibility(View.VISIBLE, View.VISIBLE, View.VISIBLE)
            onUiVisibleListener?.onControlsVisibilityChanged(true)
            startHideTimer()
        } else {
            setControlsVisibility(View.GONE, View.GONE, View.GONE)
            onUiVisibleListener?.onControlsVisibilityChanged(false)
        }
    }

    //类型 2音量 3亮度
    fun setAdjustLayoutVisibility(type: Int, visibility: Int) {
        // Only types 2 and 3 have a panel; any other value is ignored.
        if (type == 2) {
            volumeAdjustLayout.visibility = visibility
        } else if (type == 3) {
            brightnessAdjustLayout.visibility = visibility
        }
    }

    @SuppressLint("SetTextI18n")
    fun setAdjustLevel(type: Int, level: Int) {
        if (type == 2) {
            volumeImageView.setImageLevel(level)
            volumeTextView.text = "$level%"
        } else if (type == 3) {
            brightnessImageView.setImageLevel(level)
            brightnessTextView.text = "$level%"
        }
    }

    /**
     * The lock icon can appear only in fullscreen. While the screen is locked, only the lock icon
     * responds to this call.
     */
    open fun setControlsVisibility(headerVisibility: Int, controllerVisibility: Int, lockVisibility: Int) {
        if (screen == ScreenMode.SCREEN_FULLSCREEN) {
            actionLock.visibility = lockVisibility
        } else {
            actionLock.visibility = View.GONE
        }
        if (!isScreenLock) {
            headerLayout.visibility = headerVisibility
            controllerLayout.visibility = controllerVisibility
        }
    }


    /**
     * run executes on the Timer thread and checks the state there, then posts the work to the view
     * thread. Example: position 30000 with duration 120000 gives percent 25. A duration of 0
     * divides by 1 instead. realPlayerDuration grows by 300 for each posted tick, paused ticks
     * included.
     */
    inner class ProgressTimerTask : TimerTask() {
        override fun run() {
            if (playerState == PlayState.STATE_PLAYING || playerState == PlayState.STATE_PAUSE) {
                post {
                    val position = getCurrentPosition()
                    val duration = getDuration()
                    val percent = (position * 100 / if (duration == 0L) 1 else duration).toInt()
                    updateProgress(percent, position, duration)
                    realPlayerDuration += 300
                }
            }
        }
    }

    /**
     * Looks up the DLNA views lazily on first use. If the layout has no dlna_layout, it returns
     * without pausing; otherwise it pauses playback and shows the overlay.
     */
    fun showDlnaLayout() {
        if (dlnaLayout == null) {
            dlnaLayout = findViewById(R.id.dlna_layout)
            dlnaQuit = findViewById(R.id.dlna_quit)
            if (dlnaLayout == null) {
                return
            }
            dlnaQuit?.setOnClickListener {
                onDlnaQuit()
            }
        }
        togglePlayFromPlaying();
        dlnaShown = true
        dlnaLayout?.let { ViewUtils.show(it) }
    }

    /**
     * Hides the overlay and resumes only from NORMAL or PAUSE, through togglePlayFromPaused.
     */
    open fun onDlnaQuit() {
        dlnaLayout?.let { ViewUtils.hide(it) }
        dlnaShown = false
        togglePlayFromPaused();
    }

    /**
     * A non-null bean overwrites the live, vertical and splash flags set by the individual
     * setters. The visibility callback is posted again when the controls are showing.
     */
    fun setPlayBean(bean: PlayBean?) {
        playBean = bean
        if (playBean != null) {
            isLivePlay = playBean!!.isLive
            isVideoVertical = playBean!!.isVertical
            isSplashPlay = playBean!!.isFullscreen
        }

        if (controllerLayout.visibility != View.GONE && controllerLayout.visibility != INVISIBLE) {
            post { onUiVisibleListener?.onControlsVisibilityChanged(true) }
        }
    }

    /**
     * Saves the chosen scale in the controller, then sizes the TextureView. Vertical, not
     * foldable, 0.5, screenWidth 1080 and video 720x1280 give width 540 and height 1280 * 540 /
     * 720 = 960. Landscape at 1.0 with screenWidth 1080 and video 1920x1080 gives height 1080 and
     * width 1920. FULL (-1.0) fills the screen, with the sides swapped for landscape.
     */
    fun setPlayerScale(scaleSize: ScaleSize = ScaleSize.SCALE_SIZE_100) {
        if (videoWidth <= 0 || videoHeight <= 0) {
            return
        }
        if (screen == ScreenMode.SCREEN_FULLSCREEN) {
            var size = -1.0;
            when (scaleSize) {
                ScaleSize.SCALE_SIZE_FULL -> {
                    VideoPlayerController.getInstance().setScaleSize(ScaleSize.SCALE_SIZE_FULL);
                    size = -1.0
                }
                ScaleSize.SCALE_SIZE_50 -> {
                    VideoPlayerController.getInstance().setScaleSize(ScaleSize.SCALE_SIZE_50);
                    size = 0.5
                }
                ScaleSize.SCALE_SIZE_75 -> {
                    VideoPlayerController.getInstance().setScaleSize(ScaleSize.SCALE_SIZE_75);
                    size = 0.75
                }
                else -> {
                    VideoPlayerController.getInstance().setScaleSize(ScaleSize.SCALE_SIZE_100);
                    size = 1.0
                }
            }
            var width: Int
            var height: Int
            // The screen sizes come from construction in portrait, so the landscape branches below
            // use screenWidth as the height and screenHeight as the width.
            if (this.isVideoVertical) {
                if (size > 0) {
                    width = (screenWidth * size).toInt()
                    height = videoHeight * width / videoWidth
                    //竖屏全屏幕
                    if (FoldScreenUtil.isFoldScreen(getContext())) {
                        if (videoHeight > videoWidth) {
                            //竖屏视频
                            height = (screenHeight * size).toInt()
                            width = videoWidth * height / videoHeight

                        } else {
                            //横屏视频
                            width = (screenWidth * size).toInt()
                            height = videoHeight * width / videoWidth
                        }
                    }
                } else {
                    width = screenWidth
                    height = screenHeight
                }
            } else {
                if (size > 0) {
                    height = (screenWidth * size).toInt()
                    width = videoWidth * height / videoHeight
                    //横屏全屏幕
                    if (FoldScreenUtil.isFoldScreen(getContext())) {
                        if (videoHeight > videoWidth) {

                            //竖屏视频
                            height = (screenWidth * size).toInt()
                            width = videoWidth * height / videoHeight

                        } else {
                            //横屏视频
                            width = (screenHeight * size).toInt()
                            height = videoHeight * width / videoWidth
                        }
                    }
                } else {
                    width = screenHeight
                    height = screenWidth
                }
            }
            val videoView = textureView;
            if (videoView != null) {
                var params = videoView.getLayoutParams()
                if (params == null) {
                    params = RelativeLayout.LayoutParams(width, height)
                }
                params.width = width
                params.height = height
                videoView.setLayoutParams(params)
                DebugLog.log("setPlayerScale:width=" + width + ",height=" + height)
            }
        } else {
            setVideoViewSize()
        }
    }

    /**
     * The poster is loaded only for a non-empty picUrl. Live play hides the progress row with
     * INVISIBLE so it keeps its space. Splash play hides all controls and the back button.
     */
    open fun setScreenPlay(playBean: PlayBean) {
        headerTitle.text = playBean.title
        val picUrl = playBean.picUrl
        if (!TextUtils.isEmpty(picUrl)) {
            ImageUtil.loadUrl(mContext, picUrl, videoPoster)
            videoPoster.visibility = View.VISIBLE
        } else {
            videoPoster.visibility = View.GONE
        }
        if (isLivePlay) {
            progressLayout.visibility = View.INVISIBLE
        } else {
            progressLayout.visibility = View.VISIBLE
        }
        if (isSplashPlay) {
            setControlsVisibility(View.GONE, View.GONE, View.GONE)
            backStatus = BackStatus.HIDDEN
            loadingIcon.visibility = View.GONE
        }
        setBackIcon()
    }

    fun setVideoUrl(url: String) {
        val bean = PlayBean(url)
        setPlayBean(bean)
    }

    //挂载TextureView
    fun attachTextureView(){
        if(textureView!=null){
            videoViewLayout.removeView(textureView)
        }
        textureView = TextureView(getContext().applicationContext)
        textureView!!.setSurfaceTextureListener(videoPlayer)
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        );
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
        videoViewLayout.addView(textureView, params);
    }

    //开始播放
    fun startPlay(){
        realPlayerDuration = 0
        if (playBean == null || TextUtils.isEmpty(playBean?.sourceUrl)) {
            return
        }
        onStatePreparing()
        videoPlayer?.release()
        videoPlayer = IjkVideoPlayer(this)
        videoPlayer!!.setSourceUrl(playBean!!.sourceUrl)
        videoPlayer!!.setPlayerListener(this)
        attachTextureView()
        setScreenPlay(playBean!!)
        VideoPlayerController.getInstance().attachPlayer(mContext, this)
    }

    //进入全屏
    open fun enterFullscreen() {
        if(screen==ScreenMode.SCREEN_FULLSCREEN || screen==ScreenMode.SCREEN_TINY){
            return
        }
        screen = ScreenMode.SCREEN_FULLSCREEN

        CallbackRegistry.callbackOrNull("EventPlayerShowNative", Boolean::class.javaPrimitiveType, null)
            .dispatch(true)


        videoParent = getParent() as ViewGroup
        mContext = videoParent!!.getContext()

        videoLayoutWidth = if (this.getMeasuredWidth() >= 0) this.getMeasuredWidth() else this.layoutParams.width
        videoLayoutHeight = if (this.measuredHeight >= 0) this.measuredHeight else this.layoutParams.height

        DebugLog.log("showFullscreen [${hashCode()}]:videoLayoutWidth=$videoLayoutWidth,videoLayoutHeight=$videoLayoutHeight")

        videoParent!!.removeView(this)
        fullscreenHelper.enter(getContext(),this)
        showHeaderLayout()
        setPlayerScale(VideoPlayerController.getInstance().getScaleSize())

        if(!isVideoVertical){
            DisplayUtils.setOrientation(mContext, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
        }
        DisplayUtils.hideSystemBars(mContext)
    }

    /**
     * Returns true when it handled the press. A MutableContextWrapper is unwrapped so the Activity
     * check sees the real Activity, and a FlutterBoostActivity closes its Flutter page instead of
     * finishing.
     */
    fun handleBackPress(pageCanBack: Boolean = true): Boolean{
        //大致逻辑是 在全屏状态下  退回竖屏
        //在竖屏状态下 如果没有禁用回退按钮 并且context是activity 可以退出当前activity
        if (this.screen == ScreenMode.SCREEN_FULLSCREEN) {
            exitFullscreen()
            return true
        } else if (this.backStatus == BackStatus.BACK && pageCanBack){
            var currentContext = mContext
            if (currentContext is MutableContextWrapper) {
                currentContext = currentContext.getBaseContext()
            }
            if(currentContext is Activity){
                VideoPlayerController.getInstance().detachPlayer(mContext)
                if (currentContext is FlutterBoostActivity) {
                    AppContext.getInstance().flutterApp.closeFlutterPage()
                }else{
                    currentContext.finish()
                }
                return true
            }
        }
        return false
    }

    //退出全屏
    open fun exitFullscreen() {
        screen = ScreenMode.SCREEN_NORMAL
        CallbackRegistry.callbackOrNull("EventPlayerShowNative", Boolean::class.javaPrimitiveType, null)
            .dispatch(false)

        val viewGroup = videoParent
        fullscreenHelper.exit(getContext(),this)

        if (viewGroup != null) {
            // videoLayoutWidth = -1 表示原始尺寸，未设置
            if (videoLayoutWidth >= 0 && videoLayoutHeight >= 0) {
                val layoutParams = viewGroup.getLayoutParams() ?: ViewGroup.LayoutParams(
                    videoLayoutWidth,
                    videoLayoutHeight
                )
                layoutParams.width = videoLayoutWidth
                layoutParams.height = videoLayoutHeight

                viewGroup.setLayoutParams(layoutParams)
                getLayoutParams().width = videoLayoutWidth
                getLayoutParams().height = videoLayoutHeight
                viewGroup.addView(this, getLayoutParams())
                DebugLog.log("showNormalScreen [${hashCode()}]:videoLayoutWidth=$videoLayoutWidth,videoLayoutHeight=$videoLayoutHeight")
            } else {
                viewGroup.addView(this, ViewGroup.LayoutParams(-1, -1))
            }
        }

        hideHeaderLayout()
        setPlayerScale()

        if(!isVideoVertical){
            DisplayUtils.setOrientation(mContext, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        };
        DisplayUtils.showSystemBars(mContext)
    }

    /**
     * Clears the state and UI and then starts the current bean from the beginning.
     */
    fun resetToNormalState() {
        onStateNormal()
        startPlay()
    }

    /**
     * Listens for the DLNA state action; only a state extra of 1 shows the overlay, and a missing
     * extra reads as 0.
     */
    inner class DLNAReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (TextUtils.equals(intent.action, "android.hoge.dlna.state.change")) {
                val state = intent.getIntExtra("state", 0)
                if (state == 1) {
                    showDlnaLayout()
                }
            }
        }
    }
    /**
     * Only fullscreen and unlocked gestures adjust anything. Vertical drags on a 1000 px wide
     * layout pick volume right of 600 and brightness left of 400. In the middle band the mode
     * stays 0, so later events choose again. Each scroll event changes the value by one step at
     * most.
     */
    inner class GestureListener : GestureDetector.SimpleOnGestureListener(){
        override fun onScroll(
            downEvent: MotionEvent?,
            currentEvent: MotionEvent,
            distanceX: Float,
            distanceY: Float
        ): Boolean {
            if (!isScreenLock) {
                if (screen == ScreenMode.SCREEN_FULLSCREEN) {
                    val downX = downEvent!!.x
                    if (touchMode == 0) {
                        if (abs(distanceX) >= abs(distanceY)) {
                            touchMode = 1
                        } else {
                            val leftZoneEnd: Double = videoViewLayout.getWidth() * 2.0 / 5
                            if (downX > videoViewLayout.getWidth() * 3.0 / 5) {
                                touchMode = 2
                                setAdjustLayoutVisibility(2, View.VISIBLE)
                            } else if (downX < leftZoneEnd) {
                                touchMode = 3
                                setAdjustLayoutVisibility(3, View.VISIBLE)
                            }
                        }
                    } else {
                        when (touchMode) {
                            2 -> {
                                val controller = VideoPlayerController.getInstance()
                                val maxVolume: Int = controller.getMaxVolume(mContext)
                                var currentVolume: Int = controller.getVolume(mContext)
                                // distanceY is the previous minus the current y, so a positive
                                // value means the finger moved up. With a max volume of 15, 7
                                // becomes 8 and the panel shows 8 / 15 * 100 = 53.
                                if (distanceY > 1.0f) {
                                    if (currentVolume < maxVolume) {
                                        currentVolume++
                                    }
                                } else if (distanceY < -1.0f) {
                                    if (currentVolume > 0) {
                                        currentVolume--
                                    }
                                }
                                controller.setVolume(mContext, currentVolume)
                                setAdjustLevel(2, (currentVolume.toFloat() / maxVolume * 100).toInt())
                            }

                            3 -> {
                                val controller = VideoPlayerController.getInstance()
                                // Brightness is kept within 0 to 255; a value of 128 shows as 50
                                // percent.
                                var systemBrightness: Int = controller.getScreenBrightness(mContext)
                                if (distanceY > 1.0f) {
                                    if (systemBrightness < 255) {
                                        systemBrightness++
                                    }
                                } else if (distanceY < -1.0f) {
                                    if (systemBrightness > 0) {
                                        systemBrightness--
                                    }
                                }
                                controller.setScreenBrightness(mContext, systemBrightness)
                                setAdjustLevel(3, ((systemBrightness.toFloat() / 255) * 100).toInt())
                            }
                        }
                    }
                }
            }
            // Returning false leaves the scroll unconsumed.
            return false
        }

        /**
         * Double tap toggles play unless the screen is locked or this is splash play.
         */
        override fun onDoubleTap(e: MotionEvent): Boolean {
            if (!isScreenLock && !isSplashPlay) {
                togglePlay()
            }
            return true
        }

        /**
         * Still works while locked: toggleControls then changes only the lock icon, because
         * setControlsVisibility skips the rest.
         */
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            if (!isSplashPlay) {
                toggleControls()
            }
            return super.onSingleTapConfirmed(e)
        }

        override fun onDown(e: MotionEvent): Boolean {
            return true
        }


    }
    /**
     * Each call cancels the pending hide and schedules a new one-shot task 2500 ms later on a
     * fresh Timer.
     */
    fun startHideTimer() {
        cancelHideTimer()
        hideTimer = Timer()
        hideTask = HideControllerTask()
        hideTimer?.schedule(hideTask, 2500)
    }
    inner class HideControllerTask : TimerTask() {
        override fun run() {
            hideControllerDelayed()
        }
    }
    //获得屏幕的宽高
    fun initScreenSize(){
        screenWidth = DisplayUtils.findActivity(mContext)?.windowManager?.let { DisplayUtils.getScreenWidth(it) }!!
        screenHeight = DisplayUtils.findActivity(mContext)?.windowManager?.let { DisplayUtils.getScreenHeight(it) }!!
        if (AppContext.getInstance().activity != null) {
            screenHeight = max(
                screenHeight,
                AppContext.getInstance().activity!!.window.decorView.measuredHeight
            )
        }
    }

    //设置视频宽度、高度
    fun setVideoViewSize() {
        if (videoWidth <= 0 || videoHeight <= 0) {
            return
        }
        if (textureView == null) {
            return
        }
        var width: Int = screenWidth
        var height: Int =
            if (videoLayoutHeight >= 0) videoLayoutHeight else textureView!!.measuredHeight

        //小屏竖屏
        if (this.videoHeight > this.videoWidth) {
            width = this.videoWidth * height / this.videoHeight
        }
        val params = textureView!!.layoutParams
        params.width = width
        params.height = height
        textureView!!.setLayoutParams(params)
        DebugLog.log("setVideoViewSize:width=$width,height=$height")
    }
    /**
     * Cancels both the Timer and the task, so a hide scheduled earlier never runs.
     */
    fun cancelHideTimer() {
        hideTimer?.cancel()
        hideTask?.cancel()
    }

    /**
     * The first tick runs at once, then every 300 ms; the previous Timer is cancelled first so
     * only one progress timer runs.
     */
    fun startProgressTimer() {
        DebugLog.log("startProgressTimer:  [${hashCode()}] ")
        cancelProgressTimer()
        progressTimer = Timer()
        progressTask = ProgressTimerTask()
        progressTimer!!.schedule(progressTask, 0, 300)
    }

    fun cancelProgressTimer() {
        progressTimer?.cancel()
        progressTask?.cancel()
    }

    /**
     * Called at preparing and on reset; the zeroed lastPosition is what a later completion reports
     * if no tick ran.
     */
    fun resetProgressUi() {
        lastPosition = 0
        progressBar.progress = 0
        progressBar.secondaryProgress = 0
        currentTimeTextView.text = TimeFormatter.format(0)
        totalTimeTextView.text = TimeFormatter.format(0)
    }

    /**
     * Replaces dlnaReceiver with a new instance on each call. The high priority only affects
     * ordered broadcasts.
     */
    fun registerDlnaReceiver() {
        val filter = IntentFilter()
        filter.addAction("android.hoge.dlna.state.change")
        filter.priority = 1000
        dlnaReceiver = DLNAReceiver()
        // Registered at construction, and again when the view is attached after a detach. Android 14 needs the export flag.
        if (Build.VERSION.SDK_INT >= 33) mContext.registerReceiver(dlnaReceiver, filter, Context.RECEIVER_EXPORTED)
        else mContext.registerReceiver(dlnaReceiver, filter)
    }

    // 播放错误日志上报次数
    private var errorReportCount = 3;

    //回调
    var mOnPlayListener: PlayListener? = null
    /**
     * Called with true from showHeaderLayout and false from hideHeaderLayout.
     */
    var mOnFullScreenListener: FullScreenListener? = null
    /**
     * Notified after a user seek, with the seek position in seconds.
     */
    var mOnStopTrackingTouchListener: StopTrackingTouchListener? = null
    var mOnPlayCompleteListener: PlayCompleteListener? = null
    //播放器进度计算时间
    var realPlayerDuration: Long = 0
        private set

    //播放/暂停
    interface PlayListener {
        fun onPlayingChanged(isPlaying:Boolean)
    }

    interface FullScreenListener {
        fun onFullScreenChanged(isFullScreen:Boolean)
    }

    /**
     * The duration parameter receives the seek position in seconds, not the media length.
     */
    interface StopTrackingTouchListener {
        fun onSeekComplete(duration: Long, timeText: String)
    }

    /**
     * duration receives realPlayerDuration, the tick-counted time, and position receives the last
     * reported playback position.
     */
    interface PlayCompleteListener {
        fun onPlayComplete(duration: Long,position: Long)
    }

    //DLNA 播放
    private var dlnaLayout: View? = null
    private var dlnaQuit: View? = null
    private var dlnaShown: Boolean = false

    //定时器
    private var hideTimer: Timer? = null
    private var hideTask:HideControllerTask? = null


    //设置返回按钮样式
    internal fun setFixedBackStyle(enabled: Boolean = true) {
        SafeExecutor.execute {
            val layoutParams = headerActionBack.layoutParams
            if (layoutParams is ConstraintLayout.LayoutParams) {
                layoutParams.marginStart =
                    if (enabled) ViewUtils.dpToPx(7).toInt() else 0
                headerActionBack.layoutParams = layoutParams
            }

            val backBg: Drawable? = if (enabled) ResourcesCompat.getDrawable(
                headerActionBack.resources, R.drawable.player_back_circle_shadow,
                null
            ) else null
            headerActionBack.background = backBg
        }
    }
}
