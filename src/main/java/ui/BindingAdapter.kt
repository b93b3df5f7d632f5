/*
 * Adapts a fixed list to rows inflated from one data-binding layout. Each holder keeps its
 * binding; on bind the optional callback runs first, then the item is set as variableId and
 * bindings execute at once. The list is read directly, so changes need notify calls.
 */
package ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

/**
 * Binding绑定
 */
open class BindingAdapter<T>(
    private val context: Context,
    private val layoutId: Int,
    private val items: List<T>,
    private val variableId: Int,
    private val callback: OnBindCallback?
) :
    RecyclerView.Adapter<BindingAdapter.BindingViewHolder>() {

    interface OnBindCallback {
        fun onBind(
            holder: BindingViewHolder?,
            position: Int,
            adapter: RecyclerView.Adapter<BindingViewHolder>?
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder {
        val binding = DataBindingUtil.inflate<ViewDataBinding>(
            LayoutInflater.from(context),
            layoutId,
            parent,
            false
        )
        val holder = BindingViewHolder(binding!!.root)
        holder.binding = binding
        return holder
    }

    override fun onBindViewHolder(holder: BindingViewHolder, position: Int) {
        // Runs before setVariable, so on a reused holder the binding still holds the previous
        // item.
        callback?.onBind(holder, position, this)
        holder.binding.setVariable(variableId, items[position])
        // Applies values now rather than on the next frame, so the row is measured with the new
        // item.
        holder.binding.executePendingBindings()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    class BindingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var binding: ViewDataBinding
    }
}
