package app.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Fragment with a data-binding layout and a view model: initArguments runs in onCreate, initView
 * and initListeners once the view exists.
 */
abstract class BaseFragment<VB : ViewDataBinding, VM : ViewModel> : Fragment() {
    lateinit var binding: VB
    lateinit var viewModel: VM

    abstract fun getViewModelClass(): Class<VM>

    abstract fun getLayoutId(): Int

    open fun getBindingVariables(): Map<Int, Any> = emptyMap()

    open fun initArguments() {}

    open fun initView() {}

    open fun initListeners() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(getViewModelClass())
        initArguments()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, getLayoutId(), container, false)
        getBindingVariables().forEach { (id, value) -> binding.setVariable(id, value) }
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initListeners()
    }
}
