/*
 * Wraps ARouter navigation to the sign list, sign detail and sign note screens, passing each
 * screen's extras under keys from Constant.
 */
package com.raldalor.signin.utils

import android.app.Activity
import com.alibaba.android.arouter.launcher.ARouter
import com.raldalor.signin.common.Constant
import com.valbetor.route.ModuleApp

object ArouterUtils {
    /**
     * 跳转到签单详情
     */
    fun jumpToSignDetail(context: Activity, id:Int, requestCode:Int) {
        // This starts the screen for a result, so the calling Activity gets requestCode back when
        // it returns.
        ARouter.getInstance().build(ModuleApp.SIGN_DETAIL)
                .withInt(Constant.SIGN_ID, id)
                .navigation(context,requestCode)
    }

    /**
     * 跳转到签单笔记详情
     */
    fun jumpToSignNote(id:Int) {
        // The extra key must match what the target route reads.
        ARouter.getInstance().build(ModuleApp.SIGN_NOTE)
                .withInt(Constant.SIGN_ID, id)
                .navigation()
    }

    /**
     * 签单列表
     * isFinishSign 是否签单完成
     */
    fun jumpToSignList(isFinishSign:Boolean=false) {
        // The default is false, so calling this with no argument opens the list that is not yet
        // finished.
        ARouter.getInstance().build(ModuleApp.SIGNLIST)
                .withBoolean(Constant.isSigned, isFinishSign)
                .navigation()
    }
}
