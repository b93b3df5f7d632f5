/*
 * Shares a ShareModel by starting an ACTION_SEND intent on the UI thread. The text extra joins the
 * title, description and URL, and an existing image file is attached for Image content. The intent
 * goes straight to the platform's package when that package has a launch entry, and otherwise
 * through the system chooser. The platform comes from the model when it has one, or else from the
 * default set by setShareType.
 */
package app.share

import android.app.Activity
import android.content.Intent
import androidx.core.content.FileProvider
import com.zenbefen.android.lib_architecture.model.ShareModel
import java.io.File

/**
 * 分享：交给系统的 ACTION_SEND，指定平台已安装时直接打开该平台
 */
object ShareManager {
    private var shareType = ShareType.System

    fun setShareType(type: String?) {
        shareType = ShareType.parse(type)
    }

    /** onSuccess once the share sheet is open; onFail with what kept it from opening. */
    fun share(activity: Activity, shareModel: ShareModel, onSuccess: () -> Unit, onFail: (Throwable) -> Unit) {
        activity.runOnUiThread {
            try {
                activity.startActivity(buildIntent(activity, shareModel))
                onSuccess()
            } catch (e: Exception) {
                onFail(e)
            }
        }
    }

    private fun buildIntent(activity: Activity, shareModel: ShareModel): Intent {
        val intent = Intent(Intent.ACTION_SEND)
        // Null and empty parts are dropped, so title "A", description "" and URL "u" give "A\nu".
        intent.putExtra(Intent.EXTRA_TEXT, listOfNotNull(shareModel.title, shareModel.description, shareModel.shareUrl)
            .filter { it.isNotEmpty() }.joinToString("\n"))
        val image = shareModel.shareImageAbsPath?.let { File(it) }?.takeIf { it.exists() }
        if (shareModel.contentType == ShareContentType.Image && image != null) {
            intent.type = "image/*"
            // The authority is the package name plus ".fileProvider", and it must match the
            // FileProvider declared for the app.
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.packageName + ".fileProvider", image))
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } else {
            intent.type = "text/plain"
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, shareModel.title)
        val target = (shareModel.shareType ?: shareType).packageName
        // A platform that is not installed, or System with no package, falls through to the
        // chooser.
        if (target != null && activity.packageManager.getLaunchIntentForPackage(target) != null) {
            return intent.setPackage(target)
        }
        return Intent.createChooser(intent, shareModel.title)
    }
}
