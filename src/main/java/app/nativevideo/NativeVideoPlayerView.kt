/*
 * Hosts a native MenuVideoPlayer inside a Flutter platform view and relays its state between the
 * native player and Flutter. The constructor builds a PlayBean from the creation arguments,
 * configures the player, stacks it over a cover image in a FrameLayout and subscribes to the
 * shared "EventNativeVideoPlayError" channel; dispose undoes that subscription.
 * MethodCallDispatcher answers Flutter calls through the VideoPlayerController singleton rather
 * than through a view instance, and ignores them while a player is full screen or tiny. The
 * listener classes turn player events into JSON sent through CommonMethods.nativeVideoPlayData. On
 * each activity resume, PlayerBackgroundHelper sets the video layout's background to a copied
 * frame or to the cover image.
 */
package app.nativevideo

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Handler
import android.text.TextUtils
import android.view.PixelCopy
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.Observer
import app.activity.ActivityCallback
import app.context.AppContext
import app.common.CommonMethods
import app.common2.GsonUtil
import app.common2.ImageUtil
import app.common2.SafeExecutor
import app.config.UserAgentProvider
import app.debuglog.DebugLog
import app.callback.CallbackRegistry
import app.transition.PageTransition
import app.player.CloseMode
import app.player.MenuVideoPlayer
import app.player.PlayBean
import app.player.PlayState
import app.player.PlayerListener
import app.player.VideoPlayerController
import app.router.PushRouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.zenbefen.android.lib_hogeview.view.player.BaseVideoPlayer
import com.zenbefen.android.mod_flutter.FlutterChannel
import com.zenbefen.android.mod_flutter.activity.HogeFlutterActivity
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

// ===== 主类：NativeVideoPlayerView 展示播放器，管理生命周期和作为 PlatformView 提供此播放器的视图 =====
internal class NativeVideoPlayerView(
	private val context: Context,
	messenger: BinaryMessenger,
	viewId: Int,
	args: MutableMap<String, Any>
) : PlatformView {

	companion object {
		/**
		 * True only when the controller currently holds a player that is in full-screen or tiny
		 * mode; MethodCallDispatcher drops every incoming Flutter call while this holds.
		 */
		fun isPlayerActive(): Boolean {
			val player = VideoPlayerController.getInstance().getPlayer()
			return player != null && (player.isFullScreen() || player.isTinyScreen())
		}

		/**
		 * The outcome of the Flutter call is only logged, so callers get no result and no failure
		 * back.
		 */
		private fun invokeFlutterMethod(methodName: String, arguments: String?) {
			val methodChannel = FlutterChannel.nativeInvokeFlutter
			methodChannel.invokeMethod(methodName, arguments, object : MethodChannel.Result {
				override fun success(result: Any?) {
					DebugLog.log("$methodName success:$result")
				}

				override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
					DebugLog.log("$methodName error: $errorMessage")
				}

				override fun notImplemented() {
					DebugLog.log("$methodName notImplemented")
				}
			})
		}

		// 收到原生播放错误事件：退出全屏并通知 Flutter
		private fun onPlayErrorEvent(args: Map<String, Any>, view: NativeVideoPlayerView, playError: Map<*, *>?) {
			// A null payload does nothing, so the null that dispose posts leaves the player and
			// Flutter untouched. The Flutter message carries pageSign from this view's creation
			// args, e.g. {"playStatus":"error","pageSign":"p1"}.
			if (playError != null) {
				SafeExecutor.execute {
					if (view.player?.isFullScreen() == true) {
						view.player?.exitFullscreen()
					}
				}
				CommonMethods.nativeVideoPlayData(
					GsonUtil.toJson(mapOf("playStatus" to "error", "pageSign" to args["pageSign"])),
					PlayErrorLogger
				)
			}
		}
	}

	/**
	 * Assigned from the PlayBean in init before setupPlayer runs, because setupPlayer hands this
	 * value to PlayerBackgroundHelper.
	 */
	private var mPicUrl = ""
	/**
	 * Captures the constructor args so that error reports can include this view's pageSign.
	 */
	private val errorObserver = Observer { playError: Map<*, *>? ->
		onPlayErrorEvent(args, this, playError)
	}

	private val mContainer: FrameLayout
	private val coverImage: ImageView
	var player: MenuVideoPlayer? = null
		private set

	init {
		mContainer = FrameLayout(context)
		mContainer.setId(viewId)
		val playBean = PlayBean.fromMap(args)
		mPicUrl = playBean.picUrl
		setupPlayer(playBean, args)
		coverImage = ImageView(context)
		coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP)
		if (!TextUtils.isEmpty(mPicUrl)) {
			ImageUtil.loadPathOrUrl(context, mPicUrl, coverImage)
		}
		// The cover is added first and the player second, so in the FrameLayout's drawing order
		// the player sits above the cover.
		mContainer.addView(
			coverImage,
			FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT
			)
		)
		// player is non-null here because setupPlayer assigned it a few lines earlier.
		mContainer.addView(
			player,
			FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT
			)
		)
		// The channel is looked up by the same name and type in dispose, which must match so that
		// this exact observer can be removed.
		CallbackRegistry.channel(
			"EventNativeVideoPlayError",
			MutableMap::class.java
		).addListener(errorObserver)
	}

	// ===== PlatformView 接口 =====

	override fun getView(): View {
		return mContainer
	}

	override fun dispose() {
		// The posted null carries no error, so onPlayErrorEvent skips it. Only after that is this
		// instance's observer detached.
		CallbackRegistry.channel("EventNativeVideoPlayError", MutableMap::class.java)
			.post(null)
		CallbackRegistry.channel("EventNativeVideoPlayError", MutableMap::class.java)
			.removeListener(errorObserver)
	}

	private fun setupPlayer(playBean: PlayBean, args: Map<String, Any>) {
		val player = MenuVideoPlayer(context)
		this.player = player
		player.setPlayBean(playBean)
		// Each optional argument is applied only when it has the expected type; if it is missing
		// or of another type, the player keeps its own setting.
		val backStatus = args["backStatus"]
		if (backStatus is String) {
			player.setBackStatus(CloseMode.fromValue(backStatus))
		}
		val isFixedBack = args["isFixedBack"]
		if (isFixedBack is Boolean) {
			player.setIsFixedBack(isFixedBack)
		}
		val isFixedMore = args["isFixedMore"]
		if (isFixedMore is Boolean) {
			player.setIsFixedMore(isFixedMore)
		}
		val isLeaveStatusBarHeight = args["isLeaveStatusBarHeight"]
		if (isLeaveStatusBarHeight is Boolean) {
			player.setIsLeaveStatusBarHeight(isLeaveStatusBarHeight)
		}
		val moreLink = args["moreLink"]
		// A moreLink that is absent or not a map becomes an empty map, which makes MoreLinkOpener
		// a no-op.
		player.bindMoreAction(moreLink as? Map<String, Any> ?: emptyMap(), MoreLinkOpener(player))
		player.setPlayerListener(object : PlayerListener {
			override fun onPrepared() {}

			override fun onPlay() {}

			// Whenever playback starts, Flutter receives "videoPlayerClose" with no arguments.
			override fun onPlayingChanged(isPlaying: Boolean) {
				if (isPlaying) {
					sendCloseEvent()
				}
			}

			override fun onError(errorCode: Int, errorMsg: String?) {}

			override fun onComplete() {}
		})
		// The four BaseVideoPlayer listeners below are assigned after resetToNormalState.
		player.resetToNormalState()
		player.mOnPlayListener = PlayListener()
		player.mOnFullScreenListener = FullScreenListener()
		player.mOnStopTrackingTouchListener = SeekListener()
		player.mOnPlayCompleteListener = PlayCompleteListener()
		// The helper is registered only when the current activity is a HogeFlutterActivity;
		// otherwise there is no background handling on resume.
		val activity = AppContext.getInstance().currentActivity
		if (activity is HogeFlutterActivity) {
			activity.registerCallback(PlayerBackgroundHelper(this.player, mPicUrl, activity))
		}
	}

	/**
	 * Flutter method-channel calls must run on the platform main thread, so the invocation is
	 * posted through runOnUiThread.
	 */
	private fun sendEventToFlutter(methodName: String, arguments: String?) {
		AppContext.getInstance().currentActivity().runOnUiThread {
			invokeFlutterMethod(methodName, arguments)
		}
	}

	private fun sendCloseEvent() {
		sendEventToFlutter("videoPlayerClose", null)
	}

	// ===== 内部类：MoreLinkOpener 封装"更多"链接点击处理 =====
	internal class MoreLinkOpener(private val player: MenuVideoPlayer) : () -> Unit {
		/**
		 * toMutableMap creates a new map, so the two added keys do not change the player's own
		 * moreLink. When the map is not empty, "router" must hold a String for the cast to pass.
		 * The route then opens as a transparent page with no transition.
		 */
		override fun invoke() {
			val moreLink = player.moreLink.toMutableMap()
			if (moreLink.isNotEmpty()) {
				val router = moreLink["router"] as String
				moreLink["pageTransparent"] = "1"
				moreLink["pageTransition"] = PageTransition.none.name
				val context = player.context
				PushRouter.route(router, context, moreLink)
			}
		}
	}

	// ===== MethodCallDispatcher：处理 Flutter 方法通道调用 =====
	internal class MethodCallDispatcher : MethodChannel.MethodCallHandler {
		override fun onMethodCall(
			methodCall: MethodCall,
			result: MethodChannel.Result
		) {
			// While a full-screen or tiny player is active, the call is dropped before dispatch
			// and result gets no reply.
			if (NativeVideoPlayerView.isPlayerActive()) {
				return
			}
			// Unknown method names fall through without a reply. Of the handlers, only
			// handleTotalTime, handleCurrentTime and handlePlayData answer result.
			when (methodCall.method) {
				"fvideoPlayerChange" -> this.handleSetPlayData(methodCall, result)
				"fvideoPlayerData" -> this.handlePlayData(methodCall, result)
				"fvideoPlayerPlay" -> this.handlePlay(methodCall, result)
				"fvideoPlayerTotalTime" -> this.handleTotalTime(methodCall, result)
				"fvideoPlayerCurrentTime" -> this.handleCurrentTime(methodCall, result)
				"fvideoPlayerClose" -> this.handleClose(methodCall, result)
				"fvideoPlayerPause" -> this.handlePause(methodCall, result)
			}
		}

		private class PlayInfoReply(private val result: MethodChannel.Result) : () -> Unit {
			override fun invoke() {
				val controller = VideoPlayerController.getInstance()
				// A null value becomes "0". Each value goes through toString().toInt() and is then
				// integer-divided by 1000, e.g. 125400 becomes 125.
				val totalTime = (controller.getDuration() ?: "0").toString().toInt() / 1000
				val currentTime = (controller.getCurrentPosition() ?: "0").toString().toInt() / 1000
				val playTime = (controller.getRealPlayerDuration() ?: "0").toString().toInt() / 1000
				val player = controller.getPlayer()
				// isPlay is "1" only when a player exists and is exactly in STATE_PLAYING; every
				// other state, or no player, gives "0".
				val isPlay = if (player != null && player.playerState === PlayState.STATE_PLAYING) "1" else "0"
				// A LinkedHashMap keeps the JSON keys in insertion order.
				val reply: MutableMap<String, Any> = LinkedHashMap()
				reply["totalTime"] = totalTime
				reply["currentTime"] = currentTime
				reply["isPlay"] = isPlay
				reply["playTime"] = playTime
				result.success(GsonUtil.toJson(reply))
			}
		}

		/**
		 * Nothing happens without sourceUrl. Defaults are filled first so that every key except
		 * aspectRatio is present, and values that Flutter does send overwrite them.
		 */
		private fun handleSetPlayData(methodCall: MethodCall, result: MethodChannel.Result) {
			val sourceUrl = methodCall.argument<String>("sourceUrl")
			if (sourceUrl != null) {
				val map = linkedMapOf<String, Any>()
				map.put("sourceUrl", sourceUrl)
				map.put("id", "")
				map.put("title", "")
				map.put("picUrl", "")
				map.put("isLive", false)
				map.put("isVertical", false)
				map.put("moreLink", LinkedHashMap<String, Any>())
				val id = methodCall.argument<String>("id")
				if (id != null) {
					map.put("id", id)
				}
				val title = methodCall.argument<String>("title")
				if (title != null) {
					map.put("title", title)
				}
				val picUrl = methodCall.argument<String>("picUrl")
				if (picUrl != null) {
					map.put("picUrl", picUrl)
				}
				val isLive = methodCall.argument<Boolean>("isLive")
				if (isLive != null) {
					map.put("isLive", isLive)
				}
				val isVertical = methodCall.argument<Boolean>("isVertical")
				if (isVertical != null) {
					map.put("isVertical", isVertical)
				}
				val aspectRatio = methodCall.argument<Double>("aspectRatio")
				if (aspectRatio != null) {
					map.put("aspectRatio", aspectRatio)
				}
				val moreLink = methodCall.argument<Map<String, Any>>("moreLink")
				if (moreLink != null) {
					map.put("moreLink", moreLink)
				}
				val playBean = PlayBean.fromMap(map)
				VideoPlayerController.getInstance().startPlay(playBean)
			}
		}

		private fun handleCurrentTime(methodCall: MethodCall, result: MethodChannel.Result) {
			val controller = VideoPlayerController.getInstance()
			val currentPosition = controller.getCurrentPosition()
			if (currentPosition != null) {
				// Unlike PlayInfoReply, this returns the raw value without dividing it, e.g. 5300
				// gives "5300". A zero, negative or null value gives "0".
				result.success(if (currentPosition > 0) currentPosition.toString() else "0")
			} else {
				result.success("0")
			}
		}

		private fun handleTotalTime(methodCall: MethodCall, result: MethodChannel.Result) {
			val controller = VideoPlayerController.getInstance()
			val duration = controller.getDuration()
			if (duration != null) {
				// Same rule as handleCurrentTime: the raw duration if it is positive, otherwise
				// "0".
				result.success(if (duration > 0) duration.toString() else "0")
			} else {
				result.success("0")
			}
		}

		private fun handleClose(methodCall: MethodCall, result: MethodChannel.Result) {
			val activity = AppContext.getInstance().currentActivity()
			val controller = VideoPlayerController.getInstance()
			// Detaches the singleton's player from the current activity.
			controller.detachPlayer(activity)
		}

		private fun handlePlayData(methodCall: MethodCall, result: MethodChannel.Result) {
			// The reply is built and sent inside the SafeExecutor task, not on this call's stack.
			SafeExecutor.execute(PlayInfoReply(result))
		}

		private fun handlePause(methodCall: MethodCall, result: MethodChannel.Result) {
			VideoPlayerController.getInstance().pausePlayer()
		}

		private fun handlePlay(methodCall: MethodCall, result: MethodChannel.Result) {
			val controller = VideoPlayerController.getInstance()
			// Resuming is skipped when there is no player, but the audio player is paused either
			// way.
			controller.getPlayer()?.togglePlayFromPaused()
			controller.pauseAudioPlayer()
		}
	}

	// ===== PlayListener：播放开始/暂停回调 =====
	internal class PlayListener : BaseVideoPlayer.PlayListener {
		override fun onPlayingChanged(isPlaying: Boolean) {
			// Flutter receives the playing flag as the string "1" or "0", matching the isPlay
			// format of PlayInfoReply.
			val data = GsonUtil.toJson(mapOf("isPlay" to if (isPlaying) "1" else "0"))
			CommonMethods.nativeVideoPlayData(data, object : (Any?) -> Unit {
				override fun invoke(reply: Any?) {
					DebugLog.log("------nativeVideoPlayData---------onPlay----" + isPlaying + "----success--------")
				}
			})
		}
	}

	// ===== FullScreenListener：全屏切换回调 =====
	internal class FullScreenListener : BaseVideoPlayer.FullScreenListener {
		override fun onFullScreenChanged(isFullScreen: Boolean) {
			val data = GsonUtil.toJson(mapOf("isFullScreen" to if (isFullScreen) "1" else "0"))
			CommonMethods.nativeVideoPlayData(data, object : (Any?) -> Unit {
				override fun invoke(reply: Any?) {
					DebugLog.log("------nativeVideoPlayData------onFullScreen---------" + isFullScreen + "-----success--------")
				}
			})
		}
	}

	// ===== SeekListener：拖拽结束回调 =====
	internal class SeekListener : BaseVideoPlayer.StopTrackingTouchListener {
		override fun onSeekComplete(position: Long, time: String) {
			// The seek position is sent as the raw Long, without the division by 1000 that the
			// completion report uses.
			val data = GsonUtil.toJson(mapOf("seek" to position))
			CommonMethods.nativeVideoPlayData(data, object : (Any?) -> Unit {
				override fun invoke(reply: Any?) {
					DebugLog.log("------nativeVideoPlayData------onProgress---------" + position + "--------" + time + "-----success--------")
				}
			})
		}
	}

	// ===== PlayCompleteListener：播放完成回调 =====
	internal class PlayCompleteListener : BaseVideoPlayer.PlayCompleteListener {
		override fun onPlayComplete(duration: Long, total: Long) {
			// Both values are integer-divided by 1000; duration becomes playTime and total becomes
			// currentTime, e.g. 61500 and 120000 give 61 and 120.
			val data = GsonUtil.toJson(
				mapOf(
					"playTime" to duration / 1000,
					"currentTime" to total / 1000,
					"isFinish" to "1"
				)
			)
			CommonMethods.nativeVideoPlayData(data, object : (Any?) -> Unit {
				override fun invoke(reply: Any?) {
					DebugLog.log("------nativeVideoPlayData--------------" + duration + "--------" + total + "-----success--------")
				}
			})
		}
	}

	// ===== PlayerBackgroundHelper：切换封面处理逻辑 =====
	internal class PlayerBackgroundHelper(
		private val player: MenuVideoPlayer?,
		private val picUrl: String,
		private val activity: HogeFlutterActivity
	) : ActivityCallback() {

		/**
		 * This runs on every resume of the registering activity, replacing the layout background
		 * each time.
		 */
		override fun onResume() {
			super.onResume()
			SafeExecutor.execute(object : () -> Unit {
				override fun invoke() {
					// 使用 PixelCopy API 截取 TextureView 内容
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						val player = this@PlayerBackgroundHelper.player
						if (player != null) {
							val textureView = player.textureView
							if (textureView != null) {
								val bitmap = Bitmap.createBitmap(
									textureView.width,
									textureView.height,
									Bitmap.Config.ARGB_8888
								)
								// The callback runs on a Handler bound to the main looper, so the
								// background is set there.
								PixelCopy.request(
									this@PlayerBackgroundHelper.activity.getWindow(),
									bitmap,
									object : PixelCopy.OnPixelCopyFinishedListener {
										override fun onPixelCopyFinished(result: Int) {
											// On success, the copied bitmap becomes the video
											// layout's background; on any failure code, the cover
											// URL is loaded instead.
											if (result == PixelCopy.SUCCESS) {
												val layout = player.videoViewLayout
												if (layout != null) {
													layout.background = BitmapDrawable(
														textureView.getContext().getResources(),
														bitmap
													)
												}
											} else {
												loadCoverImage(
													this@PlayerBackgroundHelper.activity,
													this@PlayerBackgroundHelper.picUrl
												)
											}
										}
									},
									Handler(textureView.getContext().getMainLooper())
								)
							}
						}
					} else {
						loadCoverImage(
							this@PlayerBackgroundHelper.activity,
							this@PlayerBackgroundHelper.picUrl
						)
					}
				}
			})
		}

		fun loadCoverImage(context: Context, imageUrl: String) {
			// An empty URL leaves the current background as it is.
			if (!TextUtils.isEmpty(imageUrl)) {
				SafeExecutor.execute(CoverImageLoadTask(imageUrl, context, this))
			}
		}

		private class CoverImageLoadTask(
			private val imageUrl: String,
			private val context: Context,
			private val helper: PlayerBackgroundHelper
		) : () -> Unit {

			private class CoverImageTarget(private val helper: PlayerBackgroundHelper) : SimpleTarget<Drawable>() {
				/**
				 * Player and layout are read again when the image arrives, and the drawable is
				 * applied only if both still exist.
				 */
				override fun onResourceReady(drawable: Drawable, transition: Transition<in Drawable>?) {
					val player = helper.player
					if (player != null) {
						val layout = player.videoViewLayout
						if (layout != null) {
							layout.background = drawable
						}
					}
				}
			}

			override fun invoke() {
				var builder = LazyHeaders.Builder()
				// The Referer header is added only when the provider returns a non-blank value.
				if (!UserAgentProvider.getReferer().isBlank()) {
					builder = builder.addHeader("Referer", UserAgentProvider.getReferer())
				}
				val glideUrl = GlideUrl(imageUrl, builder.build())
				val requestBuilder = Glide.with(context).load(glideUrl)
				// Glide loads the image into CoverImageTarget, which sets the drawable as the
				// layout background.
				requestBuilder.into(CoverImageTarget(helper))
			}
		}
	}

	// ===== PlayErrorLogger：错误日志回调 =====
	private object PlayErrorLogger : (Any?) -> Unit {
		/**
		 * Ignores the reply and logs a fixed message.
		 */
		override fun invoke(reply: Any?) {
			DebugLog.log("nativeVideoPlayData receive native video player error")
		}
	}
}
