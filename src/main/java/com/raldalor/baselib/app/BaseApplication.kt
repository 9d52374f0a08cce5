/*
 * Abstract Application base whose onCreate first initializes Preference.CONSTANTS, then publishes
 * itself through mApplication and CONTEXT, initializes ARouter, and finally configures LogUtils.
 * Logging is on only for debug builds, and that check is read once and cached. The companion also
 * shares one Gson taken from GsonUtils.
 */
package com.raldalor.baselib.app

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.raldalor.baselib.ext.yes
import com.raldalor.baselib.utils.Preference
import com.google.gson.Gson
import kotlin.properties.Delegates

/**
 * Assigned only in setApplication, and AppContext's constructor reads it, so touching AppContext
 * before onCreate throws UninitializedPropertyAccessException.
 */
lateinit var mApplication: Application

abstract class BaseApplication : Application() {

    companion object {
        /**
         * Delegates.notNull makes any read before setApplication throw IllegalStateException.
         */
        @delegate:SuppressLint("StaticFieldLeak")
        var CONTEXT: Context by Delegates.notNull()
        val gson: Gson = GsonUtils.getGson()
    }

    /**
     * AppUtils.isAppDebug runs once on first access, and its result feeds both log switches.
     */
    private val isDebugLazy by lazy { AppUtils.isAppDebug() }

    @Synchronized
    fun setApplication(application: Application) {
        mApplication = this
        BaseApplication.CONTEXT = this
        false.yes { }
        ARouter.init(this)
    }

    override fun onCreate() {
        super.onCreate()
        // 初始化spf
        Preference.CONSTANTS.init(this)
        setApplication(this)
        initLog()
    }


    /**
     * 初始化log 日志初始化为true，false不显示，不生成，
     */
    private fun initLog() {
        LogUtils.i(
            LogUtils.getConfig()
                .setLogSwitch(isDebug())
                .setConsoleSwitch(isDebug())
                .setGlobalTag(null)
                .setLogHeadSwitch(true)
                .setLog2FileSwitch(false)
                .setDir("")
                .setFilePrefix("")
                .setFileExtension(".log")
                .setBorderSwitch(true)
                .setSingleTagSwitch(true)
                .setConsoleFilter(LogUtils.V)
                .setFileFilter(LogUtils.V)
                .setStackDeep(1)
                .setStackOffset(0)
                .setSaveDays(3)
                .setFileWriter(null)
                .toString()
        )
    }

    private fun isDebug() = isDebugLazy

}
