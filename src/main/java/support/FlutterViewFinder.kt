/*
 * Searches a view tree depth first and returns the first FlutterView it meets. It checks the view
 * itself before its children, in index order, and returns null when there is none or the view is
 * null.
 */
package support

import android.view.View
import android.view.ViewGroup
import io.flutter.embedding.android.FlutterView

/**
 * Finds the FlutterView in a page's view tree.
 */
object FlutterViewFinder {
    fun findFlutterView(view: View?): FlutterView? {
        if (view is FlutterView) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                findFlutterView(view.getChildAt(i))?.let { return it }
            }
        }
        return null
    }
}
