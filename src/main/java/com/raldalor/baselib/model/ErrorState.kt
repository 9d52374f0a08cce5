/*
 * State event carrying a nullable message.
 */
package com.raldalor.baselib.model

class ErrorState(val message:String?):StateActionEvent()
