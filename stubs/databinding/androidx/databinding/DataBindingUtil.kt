// Stand-in for androidx.databinding's DataBindingUtil: a layout's root tag names its binding class (generated code's mapper in the real library).
package androidx.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

object DataBindingUtil {
    @JvmStatic
    fun <T : ViewDataBinding> inflate(
        inflater: LayoutInflater,
        layoutId: Int,
        parent: ViewGroup?,
        attachToParent: Boolean
    ): T {
        val view = inflater.inflate(layoutId, parent, attachToParent)
        val root = if (attachToParent && parent != null) parent.getChildAt(parent.childCount - 1) else view
        return bind(root)
            ?: throw IllegalArgumentException("layout ${inflater.context.resources.getResourceName(layoutId)} has no binding")
    }

    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun <T : ViewDataBinding> bind(root: View): T? {
        val name = root.tag as? String ?: return null
        // Each call builds a new binding, whereas DataBindingUtil returns the binding already
        // attached to this root.
        return Class.forName(name).getConstructor(View::class.java).newInstance(root) as T
    }
}
