/*
 * Binds the layout's bottom tab view to a TabbarViewModel by hand. Setting homeFragmentViewModel,
 * directly or through setVariable with its BR id, runs executePendingBindings at once. That hooks
 * the tab adapter and background LiveData to fixed observer fields. The bump image view is only
 * exposed here; nothing is bound to it.
 */
package com.zenbefen.android.mod_home.databinding

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import app.tabs.TabIndicatorAdapter
import app.viewmodel.TabbarViewModel
import com.zenbefen.android.lib_architecture.model.Tabbar
import com.zenbefen.android.lib_hogeview.view.BottomTabView
import com.zenbefen.android.mod_home.BR
import com.zenbefen.android.mod_home.R

/**
 * Binding of layout fragment_bottom_navigation_bar, the bar shown in its own window for bump styles.
 */
class FragmentBottomNavigationBarBinding(root: View) : ViewDataBinding(root) {
    /**
     * The !! assertions throw during construction if the layout lacks either id.
     */
    val bottomTab: BottomTabView = root.findViewById<BottomTabView>(R.id.bottom_tab)!!
    val bumpImageView: ImageView = root.findViewById<ImageView>(R.id.bump_image_view)!!
    /**
     * The observers are kept as fields, so each binding pass registers the same instances again
     * rather than new ones.
     */
    private val adapterObserver = Observer<TabIndicatorAdapter<Tabbar>> { bottomTab.setAdapter(it) }
    private val backgroundObserver = Observer<Drawable?> { bottomTab.background = it }

    var homeFragmentViewModel: TabbarViewModel? = null
        set(value) {
            field = value
            executePendingBindings()
        }

    override fun setVariable(variableId: Int, value: Any?): Boolean {
        // Any other variable id is rejected with false, and the value is not stored.
        if (variableId != BR.homeFragmentViewModel) return false
        homeFragmentViewModel = value as TabbarViewModel?
        return true
    }

    override fun executePendingBindings() {
        observe(homeFragmentViewModel?.tabbarLiveData, adapterObserver)
        observe(homeFragmentViewModel?.backgroundLiveData, backgroundObserver)
    }
}
