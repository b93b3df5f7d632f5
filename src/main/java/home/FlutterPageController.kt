/*
 * Shows a light-gray indeterminate spinner over a Flutter route fragment until Flutter renders its
 * first frame. onPageShown creates the spinner, adds it to the fragment's root view when that root
 * is a FrameLayout, and registers a first-frame listener on the Flutter view found inside it. The
 * listener hands removal of the spinner to SafeExecutor and marks FlutterUiState as displayed.
 * progressView is the state these steps share, and onDestroy drops the fragment so later calls
 * return early.
 */
package home

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar

import io.flutter.embedding.engine.renderer.FlutterUiDisplayListener

import com.zenbefen.android.lib_hogeview.view.HogeImageView

import app.common2.SafeExecutor
import flutter.FlutterUiState
import app.flutter2.FlutterRouteFragment
import support.FlutterViewFinder
import app.common2.DpUtils

/**
 * Flutter 页面生命周期控制器。管理原生侧加载菊花显示/隐藏。
 */
class FlutterPageController(private var fragment: FlutterRouteFragment?) : PageLifecycle {

    private var routeId: Int = fragment?.id ?: -1
    private var progressView: View? = null

    override fun onPageShown() {
        if (fragment == null) return

        val flutterView = FlutterViewFinder.findFlutterView(fragment!!.view)
        // Must run before addProgressView, which returns early while progressView is still null.
        showLoading(true)
        addProgressView()

        // With no Flutter view found, no listener is registered and nothing here removes the
        // spinner.
        flutterView?.addOnFirstFrameRenderedListener(object : FlutterUiDisplayListener {
            override fun onFlutterUiDisplayed() {
                scheduleRemove()
                FlutterUiState.setDisplayed(true)
            }

            override fun onFlutterUiNoLongerDisplayed() {
            }
        })
    }

    override fun onDestroy() {
        fragment = null
    }
    
    /**
     * 添加进度条
     */
    private fun addProgressView() {
        if (fragment == null) return
        if (fragment!!.view !is FrameLayout) return
        if (progressView == null) return
        
        val topMargin = DpUtils.dpToPx(50f)
        // The spinner side is two thirds of the top margin: if dpToPx(50f) gives 150 px, the side
        // is 100 px.
        val progressSize = (topMargin.toFloat() / 3f * 2.0f).toInt()
        
        val layoutParam =
            FrameLayout.LayoutParams(progressSize, progressSize)
        layoutParam.topMargin = topMargin
        layoutParam.gravity = Gravity.CENTER
        (fragment!!.view as FrameLayout).addView(progressView, layoutParam)
    }

    /**
     * 展示加载进度
     */
    private fun showLoading(isShow: Boolean) {
        if (fragment == null) return
        if (isShow) {
            progressView = ProgressBar(fragment!!.requireContext())
            (progressView as ProgressBar).setIndeterminateTintList(
                ColorStateList.valueOf(
                    Color.LTGRAY
                )
            )
        } else {
            progressView = HogeImageView(fragment!!.requireContext())
        }
    }

    /**
     * 隐藏加载进度
     */
    private fun scheduleRemove() {
        if (fragment == null) return
        // Captured so the deferred block still has the fragment if onDestroy clears the field
        // first.
        val routeFragment = fragment!!
        SafeExecutor.execute {
            if (routeFragment.view is ViewGroup && progressView != null) {
                (routeFragment.view as ViewGroup).removeView(progressView)
            }
        }
    }
}
