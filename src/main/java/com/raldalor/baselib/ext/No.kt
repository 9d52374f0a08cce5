/*
 * Singleton BooleanExt that yes returns on false, which makes no run its block.
 */
package com.raldalor.baselib.ext

object No : BooleanExt<Nothing>()
