/*
 * Handles phone-and-code login. The code field asks SignViewModel for a code once the phone checks
 * pass, and the button asks it to log in once both fields pass; two LiveData observers then turn
 * the results into toasts. Each request calls showLoading first, and only the observers call
 * dismissLoading, so each request needs a LiveData emission to clear the loading state. A
 * successful login opens the main module route and finishes this screen.
 */
package com.raldalor.signin.ui

import android.os.Bundle
import android.view.View
import android.widget.Checkable
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.ToastUtils
import com.raldalor.baselib.ext.lastClickTime
import com.raldalor.baselib.ui.BaseActivity
import com.raldalor.baselib.view.SuperEditText
import com.raldalor.signin.R
import com.raldalor.signin.model.SignViewModel
import com.valbetor.route.ModuleApp
import kotlinx.android.synthetic.main.activity_login.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class LoginActivity : BaseActivity() {


    private val mViewModel by viewModel<SignViewModel>()
    override fun bindLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun initView(savedInstanceState: Bundle?) {

    }


    override fun initEvent() {
        // ignore repeated clicks within 800 ms
        loadingBtn.setOnClickListener {
            val now = System.currentTimeMillis()
            // Checkable views skip the throttle. The time is stored only when a click passes, so
            // after a pass at 1000 ms, a click at 1500 is dropped (500 ≤ 800) and one at 1900 goes
            // through (900 > 800).
            if ((now - it.lastClickTime) > 800L || it is Checkable) {
                it.lastClickTime = now;
                checkLogin();
            }
        }


        // The pair's first value is the success flag and the second is the message, which is shown
        // either way; finish() removes this screen so pressing back from main does not return
        // here.
        mViewModel.loginLiveData.observe(this, Observer {
            dismissLoading()
            ToastUtils.showLong(it.second)
            if (it.first) {
                jumpTo(ModuleApp.MAIN)
                finish()
            }
        })

        mViewModel.codeLiveData.observe(this, Observer {
            dismissLoading()
            ToastUtils.showLong(it)
        })

        setCode.setListener(object : SuperEditText.OnItemClickListener {
            override fun onClicked(v: View, action: Int, extra: String?) {
                when (action) {
                    // The code field reports ACTION_RIGHT_CODE when a code is requested. It needs
                    // only the phone checks, not an entered code.
                    SuperEditText.ACTION_RIGHT_CODE -> {
                        if (!setPhone.canNext()) {
                            return
                        }
                        if (!setPhone.isPhone()) {
                            return
                        }
                        val phone = setPhone.etStr;
                        showLoading()
                        mViewModel.getCode(phone)
                    }
                }
            }

        })
    }

    /**
     * The phone checks run before the code check, and the first failing check returns before
     * showLoading, so no request starts and no loading state is left showing.
     */
    fun checkLogin() {
        if (!setPhone.canNext()) {
            return
        }
        if (!setPhone.isPhone()) {
            return
        }
        if (!setCode.canNext()) {
            return
        }
        val phone = setPhone.etStr;
        val code = setCode.etStr;

        showLoading();
        mViewModel.login(phone, code)
    }


}
