package com.raldalor.baselib.app

import android.annotation.SuppressLint
import android.content.ContextWrapper

/**
 * 获取Context，尝试使用lateinit避免使用可空类型
 */
@SuppressLint("StaticFieldLeak")
object AppContext : ContextWrapper(mApplication)
