/*
 * Singleton failure case of ApiResExt, for which failed runs its fallback block.
 */
package com.raldalor.baselib.ext

object Error : ApiResExt<Nothing>()
