/*
 * A binding for the home ad item, where skipText and pagName are LiveData that the item follows.
 * Assigning either one calls executePendingBindings, which passes both LiveData and their fixed
 * observers to observe. The skip label then shows each new string, and the enter PAGView loads the
 * named asset.
 */
package com.zenbefen.android.lib_architecture.databinding

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.binding.BindingAdapters
import com.zenbefen.android.lib_architecture.R
import com.zenbefen.android.lib_hogeview.view.HogeImageView
import org.libpag.PAGView

/**
 * Binding of layout recycler_item_home_advertisement: skip shows skipText, enter plays the pagName asset.
 */
class RecyclerItemHomeAdvertisementBinding(root: View) : ViewDataBinding(root) {
    val advertisement: HogeImageView = root.findViewById<HogeImageView>(R.id.advertisement)!!
    val videoContainer: FrameLayout = root.findViewById<FrameLayout>(R.id.video_container)!!
    val clEnter: View = root.findViewById<View>(R.id.cl_enter)!!
    val enterText: TextView = root.findViewById<TextView>(R.id.enter_text)!!
    val skip: TextView = root.findViewById<TextView>(R.id.skip)!!
    val enter: PAGView = root.findViewById<PAGView>(R.id.enter)!!
    /**
     * The observers are fields rather than new lambdas, so the same instance is passed on every
     * executePendingBindings call.
     */
    private val skipObserver = Observer<String> { skip.text = it }
    private val pagObserver = Observer<String> { BindingAdapters.setPagFromAssets(enter, it) }

    /**
     * Each setter rebinds both observers, not only the one for the property that changed.
     */
    var skipText: MutableLiveData<String>? = null
        set(value) {
            field = value
            executePendingBindings()
        }
    var pagName: MutableLiveData<String>? = null
        set(value) {
            field = value
            executePendingBindings()
        }

    override fun setVariable(variableId: Int, value: Any?) = false

    override fun executePendingBindings() {
        observe(skipText, skipObserver)
        observe(pagName, pagObserver)
    }
}
