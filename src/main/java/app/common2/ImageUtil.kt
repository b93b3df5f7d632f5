/*
 * Loads images into an ImageView through Glide, from a file, a path or URL, or a resource id.
 * Every loader first skips a null or finishing Activity. Unless the caller passes its own options,
 * each loader applies the shared `defaultOptions`. URL loads add a Referer header taken from
 * `UserAgentProvider` when it is non-blank.
 */
package app.common2

import android.app.Activity
import android.content.Context
import android.widget.ImageView
import app.debuglog.DebugLog
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.request.RequestOptions
import java.io.File
import app.config.UserAgentProvider

class ImageUtil {

    companion object {
        /**
         * The default arguments read this at each call, so a loader called without explicit
         * options before `setDefaultOptions` throws `UninitializedPropertyAccessException`.
         */
        private lateinit var defaultOptions: RequestOptions

        fun setDefaultOptions(options: RequestOptions) {
            defaultOptions = options
        }

        fun isDestroyed(context: Context?): Boolean {
            // Only Activities are checked for finishing; an application or service context always
            // counts as usable.
            return context == null || context is Activity && context.isFinishing
        }

        fun loadFile(
            context: Context,
            file: File,
            imageView: ImageView,
            options: RequestOptions? = defaultOptions
        ) {
            if (isDestroyed(context)) {
                return
            }
            try {
                val requestBuilder = Glide.with(context).load(file)
                if (options != null) {
                    requestBuilder.apply(options)
                }
                requestBuilder.into(imageView)
            } catch (e: Exception) {
                DebugLog.w(
                    "ImageUtil", e
                )
            }
        }

        fun loadPathOrUrl(
            context: Context,
            path: String,
            imageView: ImageView,
            options: RequestOptions? = defaultOptions
        ) {
            // The prefix test covers both http and https. Any other string is treated as a
            // filesystem path.
            if (path.startsWith("http")) {
                loadUrl(context, path, imageView, options)
            } else {
                loadLocalFile(context, path, imageView, options)
            }
        }

        fun loadLocalFile(
            context: Context,
            path: String,
            imageView: ImageView,
            options: RequestOptions? = defaultOptions
        ) {
            val image = File(path)
            DebugLog.i("ImageUtil", "加载图片: $path")
            // A missing file leaves the ImageView untouched, with no placeholder or error image.
            if (image.exists()) {
                loadFile(context, image, imageView, options)
            }
        }

        fun loadUrl(
            context: Context, url: String, imageView: ImageView,
            options: RequestOptions? = defaultOptions
        ) {
            if (isDestroyed(context)) {
                return
            }
            try {
                var build = LazyHeaders.Builder()
                // The Referer is read twice, once for the blank check and once for the header.
                if (!UserAgentProvider.getReferer().isBlank()) {
                    build = build.addHeader("Referer", UserAgentProvider.getReferer())
                }
                // Wrapping the URL in `GlideUrl` carries the headers with the request.
                val url = GlideUrl(url, build.build())

                val requestBuilder = Glide.with(context).load(url)
                if (options != null) {
                    requestBuilder.apply(options)
                }
                requestBuilder.into(imageView)
            } catch (e: Exception) {
                DebugLog.w(
                    "ImageUtil", e
                )
            }
        }

        fun loadResource(
            context: Context,
            resId: Int,
            imageView: ImageView,
            options: RequestOptions? = defaultOptions
        ) {
            if (isDestroyed(context)) {
                return
            }
            // Unlike the other loaders, this one has no try/catch, so a Glide exception reaches
            // the caller.
            val requestBuilder = Glide.with(context).load(resId)
            if (options != null) {
                requestBuilder.apply(options)
            }
            requestBuilder.into(imageView)
        }
    }
}
