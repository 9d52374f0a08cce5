/*
 * Base ViewModel whose launchTryCatch runs a suspend block in viewModelScope and reports its
 * progress through mStateLiveData for observers.
 */
package com.raldalor.baselib.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldalor.baselib.http.exception.ExceptionHandle
import com.raldalor.baselib.http.exception.ResponseThrowable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Each launch posts LoadState, then SuccessState, or ErrorState with the mapped message when the
 * try block throws; the catch block then runs with that exception.
 */
open class BaseViewModel : ViewModel() {

    val mStateLiveData = MutableLiveData<StateActionEvent>()

    val errorLiveData = MutableLiveData<String>()

    fun launchTryCatch(
        tryBlock: suspend CoroutineScope.() -> Unit,
        catchBlock: suspend CoroutineScope.(Throwable) -> Unit
    ) = viewModelScope.launch {
        // value is set directly, which LiveData allows only on the main thread; viewModelScope
        // dispatches there.
        mStateLiveData.value = LoadState
        try {
            tryBlock()
            mStateLiveData.value = SuccessState
        } catch (e: Exception) {
            // A ResponseThrowable is used as it is. Any other Exception goes through
            // ExceptionHandle; for example, a ConnectException maps to code 1002, as the tests
            // assert.
            val error = e as? ResponseThrowable ?: ExceptionHandle.handleException(e)
            mStateLiveData.value = ErrorState(error.errMsg)
            catchBlock(e)
        }
    }
}
