/*
 * Successful ApiResExt carrying data, which failed returns without running its block.
 */
package com.raldalor.baselib.ext

class Res<out T>(val data: T) : ApiResExt<T>()
