/*
 * Sealed root of the state events, so when checks over it can be exhaustive.
 */
package com.raldalor.baselib.model

sealed class StateActionEvent
