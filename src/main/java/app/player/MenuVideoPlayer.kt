/*
 * Adds a menu layer to the base video player: a compact action bar for the small screen and a
 * titled bar for full screen, plus header buttons for "more" links and TV casting. Clicks from
 * either bar go to onViewClick, which dispatches by view id. The volume and brightness buttons
 * open vertical seekbar popups, and the speed and scale buttons open list dialogs. All of these
 * are created on first use and then reused. Showing or hiding the header swaps which bar is
 * visible and which layout params the progress row uses. The two popups share one Timer that hides
 * them after 2.5 s, and that Timer is cancelled when the view detaches.
 */
package app.player

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.SeekBar
import androidx.core.content.ContextCompat
import airplay.AirPlayFactory
import com.zenbefen.android.lib_hogeview.R
import com.zenbefen.android.lib_hogeview.view.player.ActionMenuView
import com.zenbefen.android.lib_hogeview.view.player.BaseVideoPlayer
import com.zenbefen.android.lib_hogeview.view.player.VerticalSeekbar
import app.common2.DisplayUtils
import app.common2.DpUtils
import app.common2.FoldScreenUtil
import app.common2.ViewUtils
import java.util.Timer
import java.util.TimerTask
import helper.FullscreenHelper

/**
 * 带音量、亮度、倍速、画面比例菜单的视频播放器
 */
class MenuVideoPlayer(context: Context) : BaseVideoPlayer(context) {

    /**
     * Bar shown while the header is hidden. It holds volume and fullscreen unless
     * setSmallScreenMenus replaces them.
     */
    private lateinit var smallScreenActions: ActionMenuView
    /**
     * Bar shown with the header for non-vertical videos. Its items are rebuilt by
     * setFullScreenMenus.
     */
    lateinit var fullScreenActions: ActionMenuView
    /**
     * One of these two param sets is assigned to progressLayout by hideHeaderLayout and
     * showHeaderLayout. Both are built once in initLayoutParams.
     */
    private lateinit var smallScreenParams: RelativeLayout.LayoutParams
    private lateinit var fullScreenParams: RelativeLayout.LayoutParams
    private lateinit var headerMenuMore: ImageView
    /**
     * Replaced by bindMoreAction and setScreenPlay. It decides whether the "more" button shows,
     * and setLeaveStatusBarHeight reads its isLeaveStatusBarHeight key.
     */
    var moreLink: Map<String, Any> = LinkedHashMap()
        private set
    private lateinit var playerHeaderMenuTv: ImageView
    /**
     * Stays true until setScreenPlay recomputes it from the play bean and casting availability.
     */
    private var tvMenuVisible: Boolean = true

    /**
     * Shared by both auto-hide tasks. It is created lazily in scheduleAutoHide and set back to
     * null on detach, so a later schedule builds a fresh one.
     */
    private var timer: Timer? = null

    // 音量相关
    private var volumePopup: SeekPopup? = null
    private lateinit var mDialogVolumeProgressBar: VerticalSeekbar
    /**
     * Holds the pending hide task so a drag or a reopen can cancel it before it fires.
     */
    private var volumeHideTask: AutoHideTask? = null

    // 亮度相关
    private var brightPopup: SeekPopup? = null
    private lateinit var mDialogBrightProgress: VerticalSeekbar
    private var brightHideTask: AutoHideTask? = null

    /**
     * Built on first open and kept, so its click listener is registered only once.
     */
    private var speedMenu: PlayerMoreDialog? = null
    private var scaleMenu: PlayerMoreDialog? = null

    /**
     * True while the user drags the volume bar. AutoHideTask reads it and leaves the popup open
     * mid-drag.
     */
    private var volumeTracking: Boolean = false
    private var brightTracking: Boolean = false

    /**
     * Kept so the active menu sets can be replaced through the setters.
     */
    private lateinit var smallScreenMenus: Array<ActionMenuView.MenuType>
    private lateinit var fullScreenMenus: Array<ActionMenuView.MenuType>

    override fun getLayoutRes(): Int {
        return R.layout.video_player_layout
    }

    override fun onRootViewInflated(rootView: View) {
        headerMenuMore = findViewById(R.id.player_header_menu_more)!!
        playerHeaderMenuTv = findViewById(R.id.player_header_menu_tv)!!

        // By default the small-screen bar carries only volume and fullscreen. The full-screen bar
        // below adds brightness, scale and speed.
        smallScreenMenus = arrayOf(
            ActionMenuView.MenuType.MENU_VOLUME,
            ActionMenuView.MenuType.MENU_FULLSCREEN
        )
        fullScreenMenus = arrayOf(
            ActionMenuView.MenuType.MENU_VOLUME,
            ActionMenuView.MenuType.MENU_BRIGHT,
            ActionMenuView.MenuType.MENU_SCREEN,
            ActionMenuView.MenuType.MENU_SPEED
        )

        smallScreenActions = ActionMenuView(context)
        addMenuItems(smallScreenActions!!, smallScreenMenus)
        fullScreenActions = ActionMenuView(context)
        // Passing true gives the full-screen bar text titles, 14sp text and 15 spacing.
        addMenuItems(fullScreenActions!!, fullScreenMenus, true)

        if (smallScreenActions != null) {
            smallScreenActions!!.visibility = View.VISIBLE
            actionsLayout.addView(smallScreenActions)
        }
        if (fullScreenActions != null) {
            // Starts hidden. showHeaderLayout reveals it only for non-vertical videos.
            fullScreenActions!!.visibility = View.GONE
            actionsLayout.addView(fullScreenActions)
        }

        // Must run before showHeaderLayout or hideHeaderLayout, because reading an unassigned
        // lateinit param throws UninitializedPropertyAccessException.
        initLayoutParams()
        setMenuClickListeners()
    }

    private fun setMenuClickListeners() {
        smallScreenActions?.setOnMenuClick { onViewClick(it) }
        fullScreenActions?.setOnMenuClick { onViewClick(it) }
    }

    /**
     * Adds one item per recognised type in array order, and a type not handled below adds nothing.
     * Titles are used only when isFullScreen is true, and the fullscreen item never gets a title.
     * An empty array leaves the view empty.
     */
    private fun addMenuItems(
        menuActions: ActionMenuView,
        menus: Array<ActionMenuView.MenuType>,
        isFullScreen: Boolean = false
    ) {
        if (menus.isNotEmpty()) {
            val textSize = if (isFullScreen) 14 else 10
            val spacing = if (isFullScreen) 15 else 8
            for (menu in menus) {
                when (menu) {
                    ActionMenuView.MenuType.MENU_VOLUME -> {
                        val title = context.getString(com.zenbefen.android.lib_base.R.string.hmas_volume)
                        menuActions.addMenu(
                            menu, R.drawable.player_icon_volume, if (isFullScreen) title else "",
                            textSize = textSize, spacing = spacing
                        )
                    }
                    ActionMenuView.MenuType.MENU_FULLSCREEN -> {
                        menuActions.addMenu(
                            menu, R.drawable.player_icon_full_screen,
                            textSize = textSize, spacing = spacing
                        )
                    }
                    ActionMenuView.MenuType.MENU_BRIGHT -> {
                        val title = context.getString(com.zenbefen.android.lib_base.R.string.hmas_luminance)
                        menuActions.addMenu(
                            menu, R.drawable.player_icon_light, if (isFullScreen) title else "",
                            textSize = textSize, spacing = spacing
                        )
                    }
                    ActionMenuView.MenuType.MENU_SCREEN -> {
                        val title = context.getString(com.zenbefen.android.lib_base.R.string.hmas_screen_size)
                        menuActions.addMenu(
                            menu, R.drawable.player_icon_screen, if (isFullScreen) title else "",
                            textSize = textSize, spacing = spacing
                        )
                    }
                    ActionMenuView.MenuType.MENU_SPEED -> {
                        val title = context.getString(com.zenbefen.android.lib_base.R.string.hmas_speed)
                        menuActions.addMenu(
                            menu, R.drawable.player_icon_speed, if (isFullScreen) title else "",
                            textSize = textSize, spacing = spacing
                        )
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * The base handling runs first. Only the four action ids listed below open a popup or dialog
     * here, and any other id gets just the base behaviour.
     */
    override fun onViewClick(v: View?) {
        super.onViewClick(v)
        when {
            v?.id == R.id.player_action_volume -> showVolumePopup(v)
            v?.id == R.id.player_action_bright -> showBrightPopup(v)
            v?.id == R.id.player_action_speed -> showSpeedMenu()
            v?.id == R.id.player_action_screen -> showScaleMenu()
        }
    }

    /**
     * The dialog is built once. Each open re-selects the row from screenScalePos, so the highlight
     * matches the current scale even if it was changed elsewhere.
     */
    private fun showScaleMenu() {
        if (null == scaleMenu) {
            val builder = PlayerMoreDialog()
            // The index of each label must match the when branches below and the mapping in
            // screenScalePos.
            builder.setItems(listOf("50%", "75%", "100%", "满屏"))
            builder.setClickListener(object : PlayerMoreDialog.ItemClickListener {
                override fun onItemClicked(view: View, position: Int) {
                    when (position) {
                        0 -> setPlayerScale(ScaleSize.SCALE_SIZE_50)
                        1 -> setPlayerScale(ScaleSize.SCALE_SIZE_75)
                        2 -> setPlayerScale(ScaleSize.SCALE_SIZE_100)
                        3 -> setPlayerScale(ScaleSize.SCALE_SIZE_FULL)
                    }
                    // After a pick, the chosen row is marked before the dialog closes, so the next
                    // open starts from the right state.
                    scaleMenu!!.updateSelection(position)
                    scaleMenu!!.dismiss()
                }
            })
            scaleMenu = builder
        }
        scaleMenu!!.updateSelection(screenScalePos)
        scaleMenu!!.show(mContext)
    }

    /**
     * Rows run from fastest to slowest, so index 0 is 2.0x and index 4 is 0.75x. speedSelectPos
     * uses the same order.
     */
    private fun showSpeedMenu() {
        if (null == speedMenu) {
            val builder = PlayerMoreDialog()
            builder.setItems(listOf("2.0x", "1.5x", "1.25x", "1.0x", "0.75x"))
            builder.setClickListener(object : PlayerMoreDialog.ItemClickListener {
                override fun onItemClicked(view: View, position: Int) {
                    when (position) {
                        0 -> videoPlayer?.setSpeed(2.0f)
                        1 -> videoPlayer?.setSpeed(1.5f)
                        2 -> videoPlayer?.setSpeed(1.25f)
                        3 -> videoPlayer?.setSpeed(1.0f)
                        4 -> videoPlayer?.setSpeed(0.75f)
                    }
                    speedMenu!!.updateSelection(position)
                    speedMenu!!.dismiss()
                }
            })
            speedMenu = builder
        }
        // Re-syncs the highlight with the player's current speed on every open.
        speedMenu!!.updateSelection(speedSelectPos)
        speedMenu!!.show(mContext)
    }

    /**
     * Builds the volume popup whose bar range runs from 0 to the controller's maximum volume.
     * Because onProgressChanged ignores fromUser, the programmatic set in showVolumePopup also
     * calls setVolume and refreshes the mute icon.
     */
    private fun initVolumePopup() {
        val layout = LayoutInflater.from(mContext)
            .inflate(R.layout.player_dialog_seekbar, null)
        mDialogVolumeProgressBar = layout.findViewById(R.id.dialog_seekbar)!!
        mDialogVolumeProgressBar.thumb = ContextCompat.getDrawable(mContext, R.drawable.player_seek_thumb)
        // The popup is a fixed 38dp wide and 126dp tall. showVolumePopup uses these sizes to
        // centre it and to lift it above the anchor.
        volumePopup = SeekPopup(mContext, layout, DpUtils.dp(38), DpUtils.dp(126))

        mDialogVolumeProgressBar.max = VideoPlayerController.getInstance().getMaxVolume(mContext)
        mDialogVolumeProgressBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                updateVolumeIcon(progress)
                VideoPlayerController.getInstance().setVolume(mContext, progress)
            }

            // While dragging, the pending hide is cancelled. On release a new 2.5 s countdown
            // starts.
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                cancelAutoHide(volumePopup)
                volumeTracking = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                scheduleAutoHide(volumePopup)
                volumeTracking = false
            }
        })
    }

    /**
     * Same structure as the volume popup, but progress sets screen brightness and the icon never
     * changes.
     */
    private fun initBrightPopup() {
        val layout = LayoutInflater.from(mContext)
            .inflate(R.layout.player_dialog_seekbar, null)
        mDialogBrightProgress = layout.findViewById(R.id.dialog_seekbar)!!
        mDialogBrightProgress.thumb = ContextCompat.getDrawable(mContext, R.drawable.player_seek_thumb)
        brightPopup = SeekPopup(mContext, layout, DpUtils.dp(38), DpUtils.dp(126))

        // Brightness is handled on a 0 to 255 scale, which is the range passed to
        // setScreenBrightness.
        mDialogBrightProgress.max = 255
        mDialogBrightProgress.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                VideoPlayerController.getInstance().setScreenBrightness(mContext, progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                cancelAutoHide(brightPopup)
                brightTracking = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                scheduleAutoHide(brightPopup)
                brightTracking = false
            }
        })
    }

    /**
     * The current volume is read before the popup exists. The popup is placed only when it is not
     * already showing, so repeated taps only refresh the value and the timer. In the small screen,
     * an anchor at x=100 and 40px wide with a 114px popup gives x = 100 - 37 = 63, which centres
     * the popup over the anchor. y is the anchor top minus the popup height, so the popup sits
     * above the button.
     */
    private fun showVolumePopup(v: View) {
        val volume = VideoPlayerController.getInstance().getVolume(mContext)
        if (null == volumePopup) {
            initVolumePopup()
        }
        var x: Int
        if (!volumePopup!!.isShowing) {
            val location = IntArray(2)
            v.getLocationOnScreen(location)
            x = location[0] - if (isFullScreen()) {
                getPopupXOffset(v, volumePopup)
            } else {
                (volumePopup!!.width - v.width) / 2
            }
            // On foldables the offset is replaced. In full screen the popup's left edge goes to
            // the anchor's centre, and in the small screen the popup's centre goes to the anchor's
            // left edge.
            if (FoldScreenUtil.isFoldScreen(context)) {
                x = location[0] + if (isFullScreen()) v.width / 2 else -volumePopup!!.width / 2
            }
            volumePopup?.showAtLocation(v, Gravity.NO_GRAVITY, x, location[1] - volumePopup!!.height)
            volumePopup!!.showAtLocation(v, Gravity.TOP, 0, 0)
        }
        // Posted so the value is applied through the bar's message queue rather than inline. This
        // also fires onProgressChanged.
        mDialogVolumeProgressBar.post { mDialogVolumeProgressBar.progress = volume }
        // Every open restarts the 2.5 s hide countdown.
        scheduleAutoHide(volumePopup)
    }

    /**
     * Mirrors showVolumePopup for brightness, with the same placement and the same auto-hide
     * behaviour.
     */
    private fun showBrightPopup(v: View) {
        val progress = VideoPlayerController.getInstance().getScreenBrightness(mContext)
        if (null == brightPopup) {
            initBrightPopup()
        }
        var x: Int
        if (!brightPopup!!.isShowing) {
            val location = IntArray(2)
            v.getLocationOnScreen(location)
            x = location[0] - if (isFullScreen()) {
                getPopupXOffset(v, brightPopup)
            } else {
                (brightPopup!!.width - v.width) / 2
            }
            if (FoldScreenUtil.isFoldScreen(context)) {
                x = location[0] + if (isFullScreen()) v.width / 2 else -brightPopup!!.width / 2
            }
            brightPopup?.showAtLocation(v, Gravity.NO_GRAVITY, x, location[1] - brightPopup!!.height)
            brightPopup!!.showAtLocation(v, Gravity.TOP, 0, 0)
        }
        mDialogBrightProgress.post { mDialogBrightProgress.progress = progress }
        scheduleAutoHide(brightPopup)
    }

    /**
     * The popup is matched by reference, so only the task that belongs to that popup is cancelled.
     */
    private fun cancelAutoHide(seekPopup: SeekPopup?) {
        if (seekPopup === volumePopup) volumeHideTask?.cancel()
        if (seekPopup === brightPopup) brightHideTask?.cancel()
    }

    /**
     * A new TimerTask is created each time because a cancelled TimerTask cannot be scheduled
     * again. Cancelling first leaves at most one pending hide per popup.
     */
    private fun scheduleAutoHide(seekPopup: SeekPopup?) {
        cancelAutoHide(seekPopup)
        if (null == timer) timer = Timer()
        if (seekPopup === volumePopup) {
            val task = AutoHideTask(volumePopup)
            volumeHideTask = task
            timer?.schedule(task, 2500L)
        }
        if (seekPopup === brightPopup) {
            val task = AutoHideTask(brightPopup)
            brightHideTask = task
            timer?.schedule(task, 2500L)
        }
    }

    /**
     * At 270° rotation this returns -width/2, which puts the popup's left edge at the anchor's
     * centre. Otherwise, for a 60px anchor and a 114px popup, it returns 30 + 45 = 75, shifting
     * the popup left of the anchor's start. A null popup contributes 0.
     */
    private fun getPopupXOffset(anchor: View, popupWindow: SeekPopup?): Int {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        if (Surface.ROTATION_270 == wm.defaultDisplay.rotation) return -anchor.width / 2
        return anchor.width / 2 + (if (popupWindow == null) 0 else (popupWindow.width / 2.5).toInt())
    }

    /**
     * Maps the current speed back to its row using exact float matches. A null player or any
     * unlisted speed falls back to row 3, which is 1.0x.
     */
    private val speedSelectPos: Int
        get() = when (videoPlayer?.getSpeed()) {
            0.75f -> 4; 1.0f -> 3; 1.25f -> 2; 1.5f -> 1; 2.0f -> 0; else -> 3
        }

    /**
     * Any scale other than 50, 75 or FULL, including 100, maps to row 2.
     */
    private val screenScalePos: Int
        get() = when (VideoPlayerController.getInstance().getScaleSize()) {
            ScaleSize.SCALE_SIZE_50 -> 0; ScaleSize.SCALE_SIZE_75 -> 1; ScaleSize.SCALE_SIZE_FULL -> 3; else -> 2
        }

    /**
     * In full screen the progress row spans the width above the play control with a 15dp bottom
     * margin. In the small screen it sits in the play control's row, between that control and the
     * actions view, with no margin.
     */
    private fun initLayoutParams() {
        val margin = DpUtils.dp(15)
        fullScreenParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        fullScreenParams.addRule(RelativeLayout.ALIGN_PARENT_START)
        fullScreenParams.addRule(RelativeLayout.ALIGN_PARENT_END)
        fullScreenParams.addRule(RelativeLayout.ABOVE, R.id.player_controller_play)
        fullScreenParams.bottomMargin = margin

        smallScreenParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        smallScreenParams.addRule(RelativeLayout.ALIGN_TOP, R.id.player_controller_play)
        smallScreenParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.player_controller_play)
        smallScreenParams.addRule(RelativeLayout.START_OF, R.id.player_controller_actions)
        smallScreenParams.addRule(RelativeLayout.END_OF, R.id.player_controller_play)
        smallScreenParams.bottomMargin = 0
    }

    /**
     * Passing true puts a 10dp top padding on the header when the padding flag applies. Vertical
     * videos get no full-screen bar, and the progress row keeps its current params.
     */
    override fun showHeaderLayout() {
        super.showHeaderLayout()
        setLeaveStatusBarHeight(true)
        smallScreenActions?.visibility = View.GONE
        if (isVideoVertical) {
            fullScreenActions?.visibility = View.GONE
        } else {
            fullScreenActions?.visibility = View.VISIBLE
            progressLayout.layoutParams = fullScreenParams
        }
    }

    /**
     * Restores the small-screen layout. Passing false pads the header by the status bar height
     * when the flag applies.
     */
    override fun hideHeaderLayout() {
        super.hideHeaderLayout()
        setLeaveStatusBarHeight(false)
        smallScreenActions?.visibility = View.VISIBLE
        fullScreenActions?.visibility = View.GONE
        progressLayout.layoutParams = smallScreenParams
    }

    /**
     * Replaces the link and the click action. This does not change the button's visibility, which
     * setScreenPlay and setControlsVisibility control.
     */
    fun bindMoreAction(link: Map<String, Any>, action: () -> Unit) {
        moreLink = link
        headerMenuMore.setOnClickListener { action() }
        setLeaveStatusBarHeight(false)
    }

    /**
     * Clears the bar and rebuilds it from the new array, with the full-screen titles and sizes.
     */
    fun setFullScreenMenus(menus: Array<ActionMenuView.MenuType>) {
        fullScreenMenus = menus
        fullScreenActions.removeAllViews()
        addMenuItems(fullScreenActions, menus, true)
    }

    fun setSmallScreenMenus(menus: Array<ActionMenuView.MenuType>) {
        smallScreenMenus = menus
        smallScreenActions.removeAllViews()
        addMenuItems(smallScreenActions, menus)
    }

    /**
     * The "more" button is shown only when the bean carries a non-empty link map. The TV button
     * needs both the bean's TV support and an available AirPlay backend. Tapping it plays
     * sourceUrl when airPlayUtil is non-null.
     */
    override fun setScreenPlay(playBean: PlayBean) {
        super.setScreenPlay(playBean)
        moreLink = playBean.moreLink
        if (moreLink.isNullOrEmpty()) {
            headerMenuMore.visibility = View.GONE
        } else {
            headerMenuMore.visibility = View.VISIBLE
        }
        tvMenuVisible = playBean.isSupportTv && AirPlayFactory.isAvailable()
        if (tvMenuVisible) {
            ViewUtils.show(playerHeaderMenuTv)
            playerHeaderMenuTv.setOnClickListener {
                airPlayUtil?.play(playBean.sourceUrl)
            }
        } else {
            ViewUtils.hide(playerHeaderMenuTv)
        }
    }

    /**
     * 控制栏显示状态变化时，同步头部按钮的显示
     */
    override fun setControlsVisibility(headerVisibility: Int, controllerVisibility: Int, lockVisibility: Int) {
        // The base visibility is applied first, and nothing more happens while the screen is
        // locked.
        super.setControlsVisibility(headerVisibility, controllerVisibility, lockVisibility)
        if (isScreenLock) return
        if (!isFullScreen()) {
            // 小屏
            if (isFixedBack && backStatus != CloseMode.HIDDEN) {
                ViewUtils.show(headerLayout)
                ViewUtils.show(headerActionBack)
                cancelHideTimer()
            }
            if (isFixedMore && !moreLink.isNullOrEmpty()) {
                ViewUtils.show(headerLayout)
                ViewUtils.show(headerMenuMore)
            }
            if (tvMenuVisible) playerHeaderMenuTv.visibility = headerVisibility
        } else {
            // 全屏
            ViewUtils.show(headerActionBack)
            if (!moreLink.isNullOrEmpty()) {
                ViewUtils.show(headerMenuMore)
            }
            if (isFixedBack) setFixedBackStyle(false)
            if (tvMenuVisible) ViewUtils.show(playerHeaderMenuTv)
        }
    }

    /**
     * Stops casting before the base handles the quit.
     */
    override fun onDlnaQuit() {
        airPlayUtil?.stop()
        super.onDlnaQuit()
    }

    /**
     * Cancelling drops any pending hides, and a cancelled Timer rejects new tasks. Setting timer
     * to null makes scheduleAutoHide create a new one.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        timer?.cancel()
        timer = null
    }

    /**
     * A progress of 0 or less shows the mute icon on both bars. Any positive value restores the
     * volume icon.
     */
    private fun updateVolumeIcon(progress: Int) {
        if (progress <= 0) {
            smallScreenActions?.setMenuIcon(ActionMenuView.MenuType.MENU_VOLUME, R.drawable.player_icon_mute)
            fullScreenActions?.setMenuIcon(ActionMenuView.MenuType.MENU_VOLUME, R.drawable.player_icon_mute)
        } else {
            smallScreenActions?.setMenuIcon(ActionMenuView.MenuType.MENU_VOLUME, R.drawable.player_icon_volume)
            fullScreenActions?.setMenuIcon(ActionMenuView.MenuType.MENU_VOLUME, R.drawable.player_icon_volume)
        }
    }

    /**
     * 是否离开状态栏高度
     */
    private fun setLeaveStatusBarHeight(isLeaveStatusBarHeight: Boolean) {
        // Acts only if the link map's isLeaveStatusBarHeight value is true, "yes", "1" or the Int
        // 1, or if the inherited flag is set. Otherwise the header padding stays as it is.
        if (moreLink["isLeaveStatusBarHeight"] == true
            || moreLink["isLeaveStatusBarHeight"] == "yes"
            || moreLink["isLeaveStatusBarHeight"] == "1"
            || moreLink["isLeaveStatusBarHeight"] == 1
            || this.isLeaveStatusBarHeight
        ) {
            // false pads by the status bar height, while true pads only 10dp, which is 30px at
            // density 3. The other paddings are kept.
            val statusBarHeight: Int = if (!isLeaveStatusBarHeight) {
                // 顶部留出状态栏高度
                DisplayUtils.getStatusBarHeight()
            } else {
                // 顶部只留 10dp
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10F, getResources().getDisplayMetrics()).toInt()
            }

            headerLayout.setPadding(
                headerLayout.paddingLeft, statusBarHeight, headerLayout.paddingRight,
                headerLayout.paddingBottom
            )
        }
    }

    /**
     * A negative width or height becomes WRAP_CONTENT. The transparent background together with
     * outside-touchable and focusable lets a touch outside close the popup.
     */
    private inner class SeekPopup(
        context: Context,
        contentView: View,
        width: Int,
        height: Int
    ) : PopupWindow(context) {

        init {
            val h = if (height < 0) ViewGroup.LayoutParams.WRAP_CONTENT else height
            val w = if (width < 0) ViewGroup.LayoutParams.WRAP_CONTENT else width
            setHeight(h); setWidth(w)
            isOutsideTouchable = true; isFocusable = true
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setContentView(contentView)
            FullscreenHelper().attach(popupWindow = this)
        }
    }

    /**
     * 定时隐藏弹窗
     */
    private inner class AutoHideTask(val pw: SeekPopup?) : TimerTask() {
        /**
         * Runs on the Timer's thread, so the dismiss is posted to the view's thread. The popup is
         * skipped while its bar is being dragged, and onStopTrackingTouch schedules a new hide
         * instead. isShowing is checked again inside the post because the popup may have closed in
         * the meantime.
         */
        override fun run() {
            val p = pw
            if (p != null) {
                if ((p === volumePopup && !volumeTracking) ||
                    (p === brightPopup && !brightTracking)
                ) {
                    post {
                        if (p.isShowing) p.dismiss()
                    }
                }
            }
        }
    }
}
