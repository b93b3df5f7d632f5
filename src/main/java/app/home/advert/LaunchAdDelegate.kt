/*
 * Binds one launch advert (Launch) into a recycler item and drives its later playback. bindItem
 * turns the ad url into a local file path in the advert directory and binds the ad by its mtype. A
 * "video" ad gets a cover frame and a MenuVideoPlayer in the container. Any other mtype loads the
 * file as an image. Players and image views are kept in maps keyed by the url, so playVideoAd and
 * loadAdImage only act on urls that bindItem has already bound. The skip and enter buttons call
 * back to the listeners given to the constructor.
 */
package app.home.advert

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import app.adapter.BindingDelegate
import app.binding.BindingAdapters
import app.common.DelayedAction
import app.common2.ImageSaver
import app.common2.ImageUtil
import app.player.MenuVideoPlayer
import app.player.PlayBean
import app.player.PlayerListener
import app.player.VideoPlayerController
import com.bumptech.glide.request.RequestOptions
import com.zenbefen.android.lib_architecture.databinding.RecyclerItemHomeAdvertisementBinding
import com.zenbefen.android.lib_architecture.framework.ConfigCenter
import com.zenbefen.android.lib_architecture.model.Launch
import com.zenbefen.android.lib_base.R
import com.zenbefen.android.lib_hogeview.view.HogeImageView
import com.zenbefen.android.lib_hogeview.view.player.BaseVideoPlayer

/**
 * finishListener runs after the enter button has posted the link. nextListener gets true only when
 * param.is_over_all is "1".
 */
class LaunchAdDelegate(
    context: Context,
    private val finishListener: () -> Unit,
    private val nextListener: (Boolean) -> Unit
) :
    BindingDelegate<Launch, RecyclerItemHomeAdvertisementBinding>(context) {
    override fun getLayoutRes(): Int {
        return com.zenbefen.android.lib_architecture.R.layout.recycler_item_home_advertisement
    }

    /**
     * pagPath and skipText are single LiveData instances that every bound item observes, so each
     * bind overwrites the countdown text that all items show.
     */
    private val pagPath = MutableLiveData("pag/launcher_advertisement_enter.pag")
    val skipText = MutableLiveData<String>()

    override fun bindItem(
        binding: RecyclerItemHomeAdvertisementBinding,
        bean: Launch
    ) {
        val uri = bean.url
        // The file name is hashed from the url, so the same url always gives the same path;
        // playVideoAd and loadAdImage rebuild it the same way.
        val advertPath: String = ImageSaver.buildPath(
            ConfigCenter.getAdvertDir(),
            ConfigCenter.buildHashedFileName(uri)
        )
        // A recycled item view drops the players of its earlier bind and shows its cover again.
        for (i in 0 until binding.videoContainer.childCount) (binding.videoContainer.getChildAt(i) as BaseVideoPlayer).reset()
        binding.videoContainer.removeAllViews()
        binding.advertisement.visibility = View.VISIBLE

        if (bean.mtype == "video") {
            // If no frame is returned, the image view keeps whatever it showed before.
            extractVideoFrame(advertPath)?.let {
                binding.advertisement.setImageBitmap(it)
            }
            BindingAdapters.setIsGone(binding.videoContainer, false)
            val videoPlayBean = PlayBean(advertPath).apply {
                isLive = false
                isVertical = true
                isFullscreen = true
            }

            val menuVideoPlayer = MenuVideoPlayer(context).apply {
                setPlayBean(videoPlayBean)
            }
            // -1, -1 is MATCH_PARENT for both width and height, so the player fills the container.
            binding.videoContainer.addView(menuVideoPlayer, -1, -1)
            // A rebind with the same url replaces the stored player; the map keeps only the latest
            // one.
            videoPlayers[bean.url] = menuVideoPlayer
        } else {
            BindingAdapters.setIsGone(binding.videoContainer, true)
            ImageUtil.loadLocalFile(
                binding.advertisement.context,
                advertPath,
                binding.advertisement,
                null
            )
        }

        // Image ads are recorded too, so loadAdImage can reload them.
        imageViews[bean.url] = binding.advertisement

        BindingAdapters.setIsGone(binding.clEnter, bean.link.isEmpty())
        binding.enterText.text = bean.link_text.ifEmpty { "点击跳转详情页" }
        // With no param or no time the countdown is 5; a time of 3 formats the skip text with 3.
        val timeOut = bean.param?.time?.toInt() ?: 5
        skipText.setValue(
            String.format(
                context.resources.getString(R.string.hmas_skip_time_out),
                timeOut
            )
        )

        binding.skipText = skipText
        binding.pagName = pagPath
        // The context must be a LifecycleOwner, or this cast throws ClassCastException.
        binding.lifecycleOwner = context as LifecycleOwner
        // Only is_over "1" keeps skip visible. Any other value hides it, and a missing param or
        // is_over leaves it shown. For example, "0" gives hideSkip true and the button is gone.
        val hideSkip = bean.param?.is_over?.let {
            it != "1"
        } ?: false
        BindingAdapters.setIsGone(binding.skip, hideSkip)
        binding.enter.repeatCount = 0
        binding.enter.play()
        binding.skip.setOnClickListener {
            nextListener(bean.param?.is_over_all == "1")
        }
        binding.enter.setOnClickListener {
            // Detaches the player before leaving. An empty link is posted as null, and then
            // finishListener ends the flow.
            VideoPlayerController.getInstance().detachPlayer(context)
            ConfigCenter.mainConfigStatus.postValue(bean.link.takeIf { it.isNotEmpty() })
            finishListener()
        }
    }

    fun playVideoAd(adId: String?) {
        // Does nothing unless bindItem has already stored a player for this id.
        if (!TextUtils.isEmpty(adId) && videoPlayers[adId] != null) {
            val advertPath: String = ImageSaver.buildPath(
                ConfigCenter.getAdvertDir(),
                ConfigCenter.buildHashedFileName(adId!!)
            )
            val videoPlayBean2 = PlayBean(advertPath).apply {
                isLive = false
                isVertical = true
                isFullscreen = true
            }
            // The player is reset before the listener is attached, so onPrepared fires for the new
            // preparation.
            videoPlayers[adId]!!.resetToNormalState()
            videoPlayers[adId]!!.setPlayerListener(object : PlayerListener {
                override fun onPlayingChanged(isPlaying: Boolean) {

                }

                override fun onPrepared() {
                    // 视频准备好后，稍作延迟再隐藏封面图
                    val delayedAction = DelayedAction()
                    delayedAction.scheduleAction(
                        action = {
                            imageViews[adId]?.post {
                                imageViews[adId]?.visibility = View.GONE
                            }
                        },
                        delay = 100
                    )
                }

                override fun onPlay() {

                }

                override fun onError(code: Int, msg: String?) {

                }

                override fun onComplete() {

                }

            })
        }
    }

    /**
     * Both maps are keyed by ad url and filled only by bindItem.
     */
    private val videoPlayers = mutableMapOf<String, BaseVideoPlayer>()
    private val imageViews = mutableMapOf<String, HogeImageView>()
    /**
     * getFrameAtTime takes microseconds, so 1L asks for the sync frame nearest the very start. It
     * returns null when no frame can be read.
     */
    fun extractVideoFrame(videoPath: String?): Bitmap? {
        val retriever = MediaMetadataRetriever()
        retriever.setDataSource(videoPath)
        // 取视频开头附近的关键帧作为封面
        val frame = retriever.getFrameAtTime(1L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
        retriever.release()
        return frame
    }

    /**
     * Skipping the memory cache makes Glide decode the file at the path instead of reusing a
     * cached bitmap. Nothing happens for an unbound url.
     */
    fun loadAdImage(url: String) {
        val advertPath: String = ImageSaver.buildPath(
            ConfigCenter.getAdvertDir(),
            ConfigCenter.buildHashedFileName(url)
        )
        imageViews[url]?.apply {
            val requestOptions =
                RequestOptions()
                    .skipMemoryCache(true)

            ImageUtil.loadLocalFile(
                context,
                advertPath,
                this,
                requestOptions
            )
        }
    }
}
