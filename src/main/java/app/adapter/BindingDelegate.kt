package app.adapter

import android.content.Context
import androidx.databinding.ViewDataBinding

/**
 * Binds one kind of item to the data-binding layout it names.
 */
abstract class BindingDelegate<T, VB : ViewDataBinding>(val context: Context) {
    abstract fun getLayoutRes(): Int

    abstract fun bindItem(binding: VB, bean: T)
}
