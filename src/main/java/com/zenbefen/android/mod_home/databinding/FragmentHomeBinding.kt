/*
 * Binds fragment_home's bottom tab to a TabbarViewModel by hand. Assigning viewModel, directly or
 * through setVariable with BR.viewModel, runs executePendingBindings at once. That connects the
 * tab adapter and background LiveData to fixed observer fields. The child fragment container is
 * only exposed here.
 */
package com.zenbefen.android.mod_home.databinding

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import app.tabs.TabIndicatorAdapter
import app.viewmodel.TabbarViewModel
import com.zenbefen.android.lib_architecture.model.Tabbar
import com.zenbefen.android.lib_hogeview.view.BottomTabView
import com.zenbefen.android.mod_home.BR
import com.zenbefen.android.mod_home.R

/**
 * Binding of layout fragment_home: the bar shows viewModel's tab adapter and background.
 */
class FragmentHomeBinding(root: View) : ViewDataBinding(root) {
    /**
     * The !! assertions throw during construction if the layout lacks either view.
     */
    val bottomTab: BottomTabView = root.findViewById<BottomTabView>(R.id.bottom_tab)!!
    val childFragmentContainer: FrameLayout = root.findViewById<FrameLayout>(R.id.child_fragment_container)!!
    private val adapterObserver = Observer<TabIndicatorAdapter<Tabbar>> { bottomTab.setAdapter(it) }
    private val backgroundObserver = Observer<Drawable?> { bottomTab.background = it }

    /**
     * Each assignment, null included, runs the bindings again immediately.
     */
    var viewModel: TabbarViewModel? = null
        set(value) {
            field = value
            executePendingBindings()
        }

    override fun setVariable(variableId: Int, value: Any?): Boolean {
        // Only BR.viewModel is accepted. BR.homeFragmentViewModel, which the bottom-bar binding
        // uses, returns false here.
        if (variableId != BR.viewModel) return false
        viewModel = value as TabbarViewModel?
        return true
    }

    override fun executePendingBindings() {
        observe(viewModel?.tabbarLiveData, adapterObserver)
        observe(viewModel?.backgroundLiveData, backgroundObserver)
    }
}
