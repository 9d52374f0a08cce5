/*
 * Holds the value that yes produced when its Boolean receiver was true.
 */
package com.raldalor.baselib.ext

class Data<out T>(val data: T) : BooleanExt<T>()
