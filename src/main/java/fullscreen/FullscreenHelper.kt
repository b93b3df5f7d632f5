/*
 * Switches a view between VISIBLE and INVISIBLE, so it keeps its layout space while hidden; a null
 * view is ignored.
 */
package fullscreen

import android.view.View
import androidx.fragment.app.Fragment

/**
 * Flutter页面在原生视频全屏时隐藏（其Surface会盖住播放器），退出后恢复
 */
class FullscreenHelper {
    fun updateVisibility(view: View?, routeActive: Boolean, visible: Boolean, fragment: Fragment) {
        view?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }
}
