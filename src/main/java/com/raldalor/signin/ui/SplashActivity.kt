/*
 * Routes the user at launch: with both a stored account and token it opens the main module,
 * otherwise the login module, and then closes itself.
 */
package com.raldalor.signin.ui

import android.os.Bundle
import android.text.TextUtils
import com.raldalor.baselib.ui.BaseActivity
import com.raldalor.signin.R
import com.raldalor.signin.utils.SpUserHelper
import com.valbetor.route.ModuleApp

class SplashActivity : BaseActivity(){
    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun initData() {
        val account = SpUserHelper.account
        val token = SpUserHelper.token
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(token)){
            jumpTo(ModuleApp.MAIN)
        }else{
            jumpTo(ModuleApp.LOGIN)
        }
        // Finishing removes the splash from the back stack, so pressing back on the next screen
        // does not return here.
        finish()
    }

    override fun bindLayoutId(): Int {
        return R.layout.activity_splash
    }

}
