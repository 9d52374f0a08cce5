/*
 * Wires sign-in dependencies in Koin: a Retrofit SignService bound to Constant.BASE_URL feeds a
 * single SignRepository, which each SignViewModel receives.
 */
package com.raldalor.signin.di

import com.raldalor.baselib.http.RetrofitManager
import com.raldalor.signin.common.Constant
import com.raldalor.signin.http.SignService
import com.raldalor.signin.model.SignViewModel
import com.raldalor.signin.repository.SignRepository
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val signModule = module {
    //ViewModel注入
    viewModel { SignViewModel(get()) }
    //Repository注入
    single { SignRepository(get()) }
    //Service注入
    single { RetrofitManager.getService(SignService::class.java,
        Constant.BASE_URL
    ) }
}

/**
 * Collects modules so they can be handed to Koin together.
 */
val appModule = listOf(
    signModule
)
