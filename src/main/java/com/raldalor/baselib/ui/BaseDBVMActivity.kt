/*
 * Gets the activity's content from data binding: the first access to mBinding inflates the layout
 * and sets it as content, and setContentView triggers that access only for a positive layout id,
 * storing the binding root in mRootView. The binding is released in onDestroy.
 */
package com.raldalor.baselib.ui

import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding

abstract class BaseDBVMActivity<DB : ViewDataBinding> : BaseVMActivity() {

    /**
     * 获取DataBinding
     */
     protected val mBinding: DB by lazy { DataBindingUtil.setContentView<DB>(this, bindLayoutId()) }

    override fun setContentView() {
        if (bindLayoutId() > 0) mRootView = mBinding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        mBinding.unbind()
    }
}
