/*
 * Starts Koin once per process, after the base application setup runs, wiring in the Android
 * context, debug logging, asset file properties and appModule.
 */
package com.raldalor.signin.app

import com.raldalor.baselib.app.BaseApplication
import com.raldalor.signin.di.appModule
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidFileProperties
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level

class IApplication : BaseApplication() {

    override fun onCreate() {
        super.onCreate()

        //Koin
        startKoin {
            androidLogger(level = Level.DEBUG)
            androidContext(this@IApplication)
            androidFileProperties()
            modules(appModule)
        }
    }

}
