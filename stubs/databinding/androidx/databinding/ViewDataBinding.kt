// Stand-in for androidx.databinding's runtime ViewDataBinding (not on Maven Central): bindings apply their variables at once.
package androidx.databinding

import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

abstract class ViewDataBinding protected constructor(val root: View) {
    var lifecycleOwner: LifecycleOwner? = null
        set(value) {
            field = value
            // Runs the bindings at once, which the library's setter does not do.
            executePendingBindings()
        }

    /** Sets the layout variable with this BR id; false when the layout has none. */
    abstract fun setVariable(variableId: Int, value: Any?): Boolean

    /** Applies the current variables to the views. */
    open fun executePendingBindings() {}

    /** Follows a LiveData variable while the lifecycle owner is set, as generated bindings do. */
    protected fun <T> observe(data: LiveData<T>?, observer: Observer<T>) {
        val owner = lifecycleOwner ?: return
        data?.observe(owner, observer)
    }
}
