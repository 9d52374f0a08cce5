/*
 * Declares the setup hooks a screen implements, namely layout id, bundle parsing, view setup, data
 * and event initialisation, plus navigation helpers. Only initView and bindLayoutId have no
 * default body. The context-based helpers depend on getMyContext, which returns null unless
 * overridden.
 */
package com.raldalor.baselib.ui

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.alibaba.android.arouter.launcher.ARouter

interface IBaseView {
    fun setContentView() {

    }

    fun initBundle(bundle: Bundle?) {

    }

    fun initView(savedInstanceState: Bundle?)

    fun initData() {

    }

    fun initEvent() {

    }

    fun bindLayoutId(): Int

    /**
     * 上下文对象
     *
     * @return [Context]
     */
    fun getMyContext(): Context? {
        return null
    }

    val myActivity: Activity?
        get() {
            var context: Context? = getMyContext()
            // Unwrap ContextWrapper layers until an Activity is found
            while (context !is Activity) {
                // A null context also fails this check, so the default getMyContext makes
                // myActivity null.
                if (context !is ContextWrapper) {
                    return null
                }
                context = context.baseContext
                if (context == null) {
                    return null
                }
            }
            return context
        }

    /**
     * 业务处理替换方法
     */
    fun doBusiness() {

    }

    /**
     * 防护点击事件
     */
    fun onDebouncingClick(view: View) {

    }

    /**
     * 界面跳转
     */
    fun jumpTo(intent: Intent) {
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (getMyContext() !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // getMyContext must be non-null here, or the !! throws.
        getMyContext()!!.startActivity(intent)
    }

    fun jumpTo(clazz: Class<out Activity>) {
        jumpTo(Intent(getMyContext(), clazz))
    }

    /**
     * 只支持 ARouter 路由跳转
     *
     * @param route 路由路径
     */
    fun jumpTo(route: String){
        // Uses only the ARouter path and does not consult getMyContext.
        ARouter.getInstance().build(route).navigation()
    }
}
