/*
 * Data-binding adapters that let layout XML load a PAG animation from assets into a PAGView, set
 * all four margins of a view, and switch a view between GONE and VISIBLE from a boolean.
 */
package app.binding

import android.view.View
import android.view.ViewGroup
import androidx.databinding.BindingAdapter
import org.libpag.PAGFile
import org.libpag.PAGView

object BindingAdapters {

    @JvmStatic
    @BindingAdapter("pagFromAssets")
    fun setPagFromAssets(view: PAGView, assetPath: String?) {
        // A null path leaves the view's current composition untouched.
        assetPath?.let {
            val pagFile = PAGFile.Load(view.context.assets, it)
            view.composition = pagFile
        }
    }

    @JvmStatic
    @BindingAdapter(
        value = [
            "android:layout_marginTop",
            "android:layout_marginBottom",
            "android:layout_marginStart",
            "android:layout_marginEnd"
        ],
        requireAll = false
    )
    fun setMargins(view: View, marginTop: Int, marginBottom: Int, marginStart: Int, marginEnd: Int) {
        // The cast needs the view's layout params to be MarginLayoutParams. Because requireAll is
        // false, any of the four attributes not set in XML arrives as 0 and resets that margin.
        val layoutParams: ViewGroup.MarginLayoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.setMargins(marginStart, marginTop, marginEnd, marginBottom)
        view.requestLayout()
    }

    /**
     * isGone为true时 view.visibility = View.GONE，否则 view.visibility = View.VISIBLE
     */
    @BindingAdapter("isGone")
    @JvmStatic
    fun setIsGone(view: View, isGone: Boolean) {
        view.visibility = if (isGone) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }


}
