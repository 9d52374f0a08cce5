/*
 * Turns the view model's state stream into UI reactions: initViewModelAction observes
 * mStateLiveData with this activity as lifecycle owner. LoadState shows loading, while success and
 * error both dismiss it before calling the overridable handleSuccess or handleError hooks.
 */
package com.raldalor.baselib.ui

import androidx.lifecycle.Observer
import com.blankj.utilcode.util.ToastUtils
import com.raldalor.baselib.model.BaseViewModel
import com.raldalor.baselib.model.ErrorState
import com.raldalor.baselib.model.LoadState
import com.raldalor.baselib.model.StateActionEvent
import com.raldalor.baselib.model.SuccessState

abstract class BaseVMActivity : BaseActivity() {
    abstract val viewModel: BaseViewModel?
    override fun initViewModelAction() {
        // With no view model, nothing is observed, so loading, success and error hooks never run.
        viewModel?.let { baseViewModel ->
            baseViewModel.mStateLiveData.let { event ->
                event.observe(this, object : Observer<StateActionEvent?> {
                    override fun onChanged(state: StateActionEvent?) {
                        when (state) {
                            LoadState -> {
                                showLoading()
                            }
                            SuccessState -> {
                                dismissLoading()
                                handleSuccess()
                            }
                            is ErrorState -> {
                                dismissLoading()
                                // An ErrorState with a null message still dismisses loading but
                                // shows no toast and skips handleError.
                                state.message?.let { msg ->
                                    ToastUtils.showLong(msg)
                                    handleError()
                                }
                            }
                            // A null emission is ignored, so any loading indicator stays as it
                            // was.
                            null -> {}
                        }
                    }
                })
            }
        }
    }

    /**
     * Runs only after the loading indicator is dismissed; empty by default.
     */
    open fun handleSuccess() {}

    open fun handleError() {}

}
