/*
 * Sealed result type whose two cases are Res, carrying data, and Error.
 */
package com.raldalor.baselib.ext

sealed class ApiResExt<out T>
