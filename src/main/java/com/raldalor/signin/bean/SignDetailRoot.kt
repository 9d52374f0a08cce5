/*
 * Pairs the clock status list with an optional subscribed SignDetail.
 */
package com.raldalor.signin.bean

data class SignDetailRoot(
    val clockStatusList: List<SignStatus>,
    var subscribe: SignDetail?=null
)
