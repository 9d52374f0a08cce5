/*
 * Data-free singleton state event; all uses share one instance.
 */
package com.raldalor.baselib.model

object SuccessState:StateActionEvent()
