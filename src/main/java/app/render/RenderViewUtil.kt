/*
 * Builds native views that sit over a news web page in place of its video, image and audio
 * elements, and wires their taps to players, a photo browser, routing and a save-or-scan sheet.
 * The page calls the JavaScript bridge with a JSON item; the call is moved to the UI thread, where
 * the item's CSS size and offsets are scaled to device pixels and createRenderView either returns
 * the view already stored for that name or builds one by type. Each builder reads the element's
 * record from the web view's custom arguments under the item's name. Video previews are swapped
 * for a player on click, and the player removes itself once playback state changes.
 */
package app.render

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.widget.ImageView
import android.widget.RelativeLayout
import app.common.CacheUtils
import app.common.CommonMethods
import app.common.Md5Utils
import app.common2.GsonUtil
import app.common2.ImageSaver
import app.common2.ImageUtil
import app.common2.ViewUtils
import app.debuglog.DebugLog
import app.dialog.ActionItem
import app.dialog.ActionSheetDialog
import app.player.ControlsListener
import app.player.MenuVideoPlayer
import app.player.PlayBean
import app.player.PlayerListener
import app.router.PushRouter
import com.zenbefen.android.comp_webview.view.HogeWebImageView
import com.zenbefen.android.hoowebsdk.webview.framework.external.HogeWebView
import com.zenbefen.android.lib_architecture.R
import com.zenbefen.android.lib_architecture.framework.ConfigCenter
import com.zenbefen.android.lib_architecture.util.NewsDetailViewWrapper
import com.zenbefen.android.lib_hogeview.model.RenderBeanItem
import com.zenbefen.android.lib_hogeview.view.HogeImageView
import com.zenbefen.android.lib_hogeview.view.audio.progressview.BaseAudioView
import org.json.JSONObject

/**
 * Holds no state of its own; every helper lives in the companion object and works on the web view,
 * context and JSON it is given.
 */
@SuppressLint("StaticFieldLeak")
class RenderViewUtil {
  /**
   * Object registered with the page as "hmasRender"; it only forwards the page's request to
   * showRenderView.
   */
  class RenderBridge(private val hogeWebView: HogeWebView) {
    /**
     * Only methods carrying this annotation can be called from the page's JavaScript.
     */
    @JavascriptInterface
    fun render(json: String) {
      // Bridge calls arrive on a thread other than the UI thread, so view work is posted to the
      // web view's thread; the string is parsed there, and malformed JSON throws inside the posted
      // task.
      hogeWebView.post { showRenderView(hogeWebView, JSONObject(json)) }
    }
  }

  companion object {
    /**
     * 根据配置创建视图
     */
    @SuppressLint("SetTextI18n")
    fun createRenderView(
      hogeWebView: HogeWebView,
      renderBeanItem: RenderBeanItem,
      hmasData: JSONObject,
      imageIndex: Int,
      imagesJson: String,
      viewWidth: Int?,
      viewHeight: Int?
    ): View? {
      // Views are built with the web view's context, so the checks on a finishing Activity below
      // apply only when that context is an Activity.
      val context = hogeWebView.context
      //check cache view
      if (hogeWebView.getRenderView(renderBeanItem.name) != null) {
        // A view already stored under the same name is returned as is, so repeated render calls
        // for one element reuse it rather than building a second one.
        return hogeWebView.getRenderView(renderBeanItem.name)
      }

      //create view
      val view = when (renderBeanItem.type) {
        "video" -> {
          createVideoView(context, renderBeanItem, hmasData, viewWidth, viewHeight)
        }

        "image" -> {
          createImageView(
            context,
            renderBeanItem,
            hmasData,
            imageIndex,
            imagesJson,
            viewWidth,
            viewHeight
          )
        }

        "audio" -> {
          createAudioView(context, renderBeanItem, hmasData)
        }

        else -> {
          // An unknown type yields null, which showRenderView takes as nothing to place.
          null
        }
      }
      // The result is stored under the element's name before returning, so the next request for
      // that name hits the lookup above.
      hogeWebView.addRenderView(renderBeanItem.name, view)
      return view
    }

    /**
     * 创建视频View
     */
    fun createVideoView(
      context: Context,
      renderBeanItem: RenderBeanItem,
      hmasData: JSONObject,
      viewWidth: Int?,
      viewHeight: Int?
    ): View {
      // The container stacks the cover image at full size and a play icon on top; the icon is
      // added second so it draws above the cover.
      val relativeLayout = RelativeLayout(context)
      val imageView = HogeImageView(context)
      //load news detail video image
      if (hmasData.has(renderBeanItem.name)) {
        val jsonObject = hmasData.getJSONObject(renderBeanItem.name)
        // Any failure while reading the cover record gives a null path, which falls back to the
        // placeholder below.
        val videoPrePath = try {
          val indexPicData = if (jsonObject.has("indexpic")) {
            jsonObject
          } else {
            null
          }
          val indexPic = indexPicData?.getJSONObject("indexpic")
          buildIndexPicUrl(indexPic)
        } catch (e: Exception) {
          null
        }
        // The light grey background shows behind the image while it loads or when the picture is
        // smaller than the view.
        imageView.setBackgroundColor(Color.parseColor("#f5f6f8"))
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP)

        // For a finishing Activity only the bare cover image is returned, without loading a
        // picture or adding it to the container.
        if (context is Activity && context.isFinishing) {
          return imageView
        }
        if (videoPrePath.isNullOrEmpty()) {
          ImageUtil.loadResource(
            context,
            R.drawable.hmas_image_placeholder,
            imageView
          )
        } else {
          // The element's view size is passed on so the picture is requested to fit it, e.g. a
          // 275×155 view asks for an image of about that size.
          ImageUtil.loadUrl(
            context,
            CacheUtils.buildImageUrl(videoPrePath, viewWidth, viewHeight, false),
            imageView
          )
        }
      }

      //视频播放图标
      val imgPlay = HogeImageView(context)
      // Stops before loading the icon when the Activity is closing; the container is then returned
      // empty.
      if (context is Activity && context.isFinishing) {
        DebugLog.log("RenderViewUtil", "终止构建视频预览图")
        return relativeLayout
      }
      ImageUtil.loadResource(context, R.drawable.hmas_video_play, imgPlay)
      relativeLayout.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
      // The play icon is a fixed 150×150 pixels regardless of screen density.
      val layoutParams = RelativeLayout.LayoutParams(150, 150)
      val mainJsonModel = ConfigCenter.mainJson
      // The icon position comes from the "videoPlayer.newsPlayIconPosition" path of the main
      // config's basic properties; a missing config gives null and the icon is centred.
      val newsPlayIconPosition = mainJsonModel?.basicProperty?.let {
        GsonUtil.getStringFromJson(
          it.toString(),
          "videoPlayer.newsPlayIconPosition"
        )
      }
      if (newsPlayIconPosition != null) {
        when (newsPlayIconPosition) {
          "centerRight" -> {
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
          }

          "centerLeft" -> {
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
          }

          "bottomCenter" -> {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
          }

          "bottomRight" -> {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
          }

          "bottomLeft" -> {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
          }

          "topCenter" -> {
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
          }

          "topRight" -> {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
          }

          "topLeft" -> {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
          }

          else -> layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        }
      } else {
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
      }
      imgPlay.scaleType = ImageView.ScaleType.FIT_XY

      relativeLayout.addView(imgPlay, layoutParams)
      relativeLayout.setOnClickListener {
        onVideoLayoutClick(context, renderBeanItem, hmasData, it)
      }
      // setOnClickListener turns clicking on, so it is switched off again here; the listener runs
      // only after something makes the container clickable.
      relativeLayout.isClickable = false
      return relativeLayout
    }

    fun onVideoLayoutClick(
      context: Context, renderBeanItem: RenderBeanItem,
      hmasData: JSONObject, it: View
    ) {
      // The tapped view must have a ViewGroup parent, or the cast throws.
      val parent = it.parent as ViewGroup
      val videoPlayer =
        createVideoPlayer(context, renderBeanItem, hmasData, true)
      // The player copies the preview's translation and layout params, so it covers exactly the
      // preview's spot; it is added after the preview and so draws above it.
      videoPlayer.translationX = it.translationX
      videoPlayer.translationY = it.translationY
      parent.addView(videoPlayer, it.layoutParams)
    }


    /**
     * 创建图片View
     */
    fun createImageView(
      context: Context,
      renderBeanItem: RenderBeanItem,
      hmasData: JSONObject,
      imageIndex: Int,
      imagesJson: String,
      viewWidth: Int?,
      viewHeight: Int?
    ): View {
      val imageView: com.zenbefen.android.comp_webview.view.HogeWebImageView =
        com.zenbefen.android.comp_webview.view.HogeWebImageView(context)
      imageView.scaleType = ImageView.ScaleType.CENTER_CROP
      // Unlike the video and audio builders, this reads the record without checking it exists, so
      // a missing name throws a JSONException.
      val viewData = hmasData.getJSONObject(renderBeanItem.name)
      if (context is Activity && context.isFinishing) {
        return imageView
      }
      // The picture address is host + filepath + filename from the record, then sized to the view.
      ImageUtil.loadUrl(
        context,
        CacheUtils.buildImageUrl(buildImageUrl(viewData), viewWidth, viewHeight, false),
        imageView
      )
      imageView.setOnClickListener {
        onImageClick(viewData, imageIndex, context, imagesJson, it)
      }
      imageView.setOnLongClickListener {
        onImageLongClick(imageView, context, it)
      }
      // Both listeners are attached but clicking and long clicking stay off until enabled
      // elsewhere, for the same reason as the video container.
      imageView.isClickable = false
      imageView.isLongClickable = false
      return imageView
    }

    /**
     * Scans a snapshot of the image for a QR code, then shows a bottom sheet with "save to album"
     * and, only when a code was found, "recognise QR code", which routes to the decoded text.
     */
    fun onImageLongClick(imageView: HogeWebImageView, context: Context, it: View): Boolean {
      //启动扫码
      DebugLog.log("RenderViewUtil", "长按图片")
      CommonMethods.scanQrCode(ViewUtils.getViewBitmap(imageView)) { scanResult: String ->
        var dialog: ActionSheetDialog? = null
        DebugLog.log("RenderViewUtil", "扫码结果为: $scanResult")
        val actionItems: MutableList<ActionItem> = mutableListOf(
          ActionItem("保存到相册") { v: View? ->
            DebugLog.log("RenderViewUtil", "保存到相册")
            ImageSaver.saveImage(context, ViewUtils.getViewBitmap(imageView))
            dialog?.dismiss()
          }
        )
        if (!TextUtils.isEmpty(scanResult)) {
          actionItems.add(
            ActionItem("识别二维码") { v: View? ->
              DebugLog.log("RenderViewUtil", "识别二维码: $scanResult")
              PushRouter.route(scanResult, context)
              dialog?.dismiss()
            }
          )
        }
        dialog = ActionSheetDialog(context, actionItems, "取消")
        dialog.show()
        val window = dialog.window
        window?.setGravity(Gravity.BOTTOM)
      }
      // Returning true marks the long press as consumed, so no normal click follows it.
      return true
    }


    fun onImageClick(
      viewData: JSONObject,
      imageIndex: Int,
      context: Context,
      imagesJson: String,
      it: View
    ) {
      // A non-blank "outlink" wins; otherwise the photo browser opens at this image, e.g. index 2
      // with the page's images array appended as JSON text.
      var outLink = getOutLink(viewData, imageIndex)
      if (outLink.isBlank()) {
        outLink = "hmas://tuji/f_photo_browser?index=" +
          imageIndex + "&images=" + imagesJson
      }
      PushRouter.route(outLink, context)

    }


    /**
     * 获取OutLink
     */
    fun getOutLink(viewData: JSONObject, index: Int): String {
      var outLink = ""
      if (viewData.has("outlink")) {
        outLink = viewData.getString("outlink")
      }
      return outLink
    }

    /**
     * 创建音频View
     */
    fun createAudioView(
      context: Context, renderBeanItem: RenderBeanItem, hmasData: JSONObject
    ): BaseAudioView {
      val audioView = BaseAudioView(context)
      // The "audio" tag lets other code find this view by tag.
      audioView.setTag("audio")
      if (hmasData.has(renderBeanItem.name)) {
        val dataJson = hmasData.getJSONObject(renderBeanItem.name)
        // Both "video_url" and "title" are required; a missing key throws. The MD5 of the URL
        // serves as the audio's id, so the same URL always gets the same id.
        val video_url = dataJson.getString("video_url")
        val audioData = mapOf(
          "m3u8" to video_url,
          "title" to
            dataJson.getString("title"), "id" to Md5Utils.md5(video_url)
        )
        audioView.setBgColor(getAudioBgColor())
        audioView.bindContext(context)
        audioView.setVideoUrl(audioData)
      }
      return audioView
    }

    /**
     * Reads "pageConfig.audioBgColor" from the "news" config string, and uses "#002FA7" when that
     * config is absent or null.
     */
    fun getAudioBgColor(): String {
      if (ConfigCenter.configs.containsKey("news")) {
        val newsConfig =
          ConfigCenter.configs["news"] as String?
        if (newsConfig != null) {
          return GsonUtil.getStringFromJson(newsConfig, "pageConfig.audioBgColor")
        }
      }
      return "#002FA7"
    }

    fun createVideoPlayer(
      context: Context,
      renderBeanItem: RenderBeanItem,
      hmasData: JSONObject,
      autoPlay: Boolean
    ): View {
      // The wrapper hosts the player; its clickability follows the player's controls, turning on
      // when they show and off when they hide.
      val view = NewsDetailViewWrapper(context)
      val videoView = MenuVideoPlayer(context).apply {
        onUiVisibleListener = (object : ControlsListener {
          override fun onControlsVisibilityChanged(visible: Boolean) {
            view.isClickable=(visible)
          }
        })
      }
      view.isClickable = false
      // Taps on the wrapper go to onPlayerClick, which decides whether to toggle the controls.
      view.setOnClickListener {
        onPlayerClick(videoView, it)
      }
      // The "video" tag and a fresh id let other code locate this player.
      videoView.tag = "video"
      videoView.id = View.generateViewId()
      videoView.setPlayerListener(object : PlayerListener {
        // Any change of the playing state empties the wrapper and detaches it from its parent,
        // leaving the preview underneath visible again.
        override fun onPlayingChanged(playing: Boolean) {
          view.removeAllViews()
          if (view.parent != null) {
            (view.parent as ViewGroup).removeView(view)
          }
        }

        override fun onPrepared() {
        }

        override fun onPlay() {
        }

        override fun onError(code: Int, msg: String?) {
        }

        override fun onComplete() {
        }
      })
      if (hmasData.has(renderBeanItem.name)) {
        val dataJson = hmasData.getJSONObject(renderBeanItem.name)
        // The record must hold "video_url" and "title", or getString throws; the id is set empty.
        val item = PlayBean(dataJson.getString("video_url"))
        item.id = ""
        item.title = dataJson.getString("title")
        videoView.setPlayBean(item)
        if (autoPlay) {
          // Only when autoPlay is requested is the player reset to its normal state once the item
          // is set.
          videoView.resetToNormalState()
        }
      }
      view.addView(
        videoView, ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT
      )
      view.isClickable = false
      // The wrapper starts neither clickable nor enabled; the controls listener above is what
      // makes it clickable later.
      view.setEnabled(false)
      return view
    }

    fun onPlayerClick(videoView: MenuVideoPlayer, it: View) {
      // Controls are toggled only while the wrapper reports it is not clickable.
      if (!it.isClickable) {
        videoView.toggleControls()
      }
    }

    /**
     * 构建图片地址
     */
    fun buildImageUrl(viewData: JSONObject): String {
      // Missing parts count as empty, so a record with only "filename" gives just that file name.
      return (
        (if (viewData.has("host")) viewData.getString("host") else "") +
          (if (viewData.has("filepath")) viewData.getString("filepath") else "") +
          (if (viewData.has("filename")) viewData.getString("filename") else "")
        )
    }

    /**
     * Lets the news page ask for its render views: hmasRender.render(json) with {name, type, left, top,
     * width, height} in CSS px, imageIndex and images (the page's image urls).
     */
    fun bindTo(hogeWebView: HogeWebView) = hogeWebView.addJavascriptInterface(RenderBridge(hogeWebView), "hmasRender")

    fun showRenderView(hogeWebView: HogeWebView, item: JSONObject) {
      // Converts page CSS pixels to device pixels with the web view's scale, truncating; e.g. a
      // width of 100 at scale 2.75 becomes 275, and a missing key becomes 0.
      val px = { key: String -> (item.optDouble(key, 0.0) * hogeWebView.scale).toInt() }
      val width = px("width")
      val height = px("height")
      // The element's records come from the web view's custom arguments, and a missing images list
      // is passed as "[]".
      val view = createRenderView(
        hogeWebView, RenderBeanItem(item.getString("name"), item.getString("type")),
        JSONObject(hogeWebView.getCustomArguments()), item.optInt("imageIndex"),
        item.optJSONArray("images")?.toString() ?: "[]", width, height
      ) ?: return
      // The view is placed at the scaled left and top offsets with its scaled size; an unknown
      // type has already returned above.
      hogeWebView.placeOverPage(view, width, height, px("left"), px("top"))
    }

    // others ///////////////////////////////////////////////////////////////////////////////////////
    fun buildIndexPicUrl(indexPicData: JSONObject?): String? {
      // A null record gives no URL, which the video builder turns into the placeholder.
      if (indexPicData == null) return null
      val host = if (indexPicData.has("host")) indexPicData.getString("host") else ""
      val dir = if (indexPicData.has("dir")) indexPicData.getString("dir") else ""
      val path = if (indexPicData.has("path")) indexPicData.getString("path") else ""
      val filepath = if (indexPicData.has("filepath")) indexPicData.getString("filepath") else ""
      val filename = if (indexPicData.has("filename")) indexPicData.getString("filename") else ""
      // Parts are joined in the order host, dir, path, filepath, filename; e.g. "h/" + "d/" +
      // "x.jpg" gives "h/d/x.jpg", but without a host or a filename the result is null.
      return if (host.isNotEmpty() && filename.isNotEmpty()) {
        host + dir + path + filepath + filename
      } else {
        null
      }
    }

  }

}
