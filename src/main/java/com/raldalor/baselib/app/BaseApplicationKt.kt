@file:JvmName("BaseApplicationKt")

package com.raldalor.baselib.app

import android.app.Application

/**
 * Assigned in setApplication; reading it earlier throws UninitializedPropertyAccessException.
 */
lateinit var mApplication: Application
