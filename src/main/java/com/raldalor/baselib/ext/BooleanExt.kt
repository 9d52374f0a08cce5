/*
 * yes wraps a true branch's result in Data and otherwise returns No, while no and failed unwrap
 * the data or run the fallback.
 */
package com.raldalor.baselib.ext

sealed class BooleanExt<out T>

inline fun <T> Boolean.yes(block: () -> T) = if (this) Data(block()) else No

fun <T> BooleanExt<T>.no(block: () -> T) = when (this) {
    is No -> block()
    is Data -> data
}

fun <T> ApiResExt<T>.failed(block: () -> T) = when (this) {
    is Error -> block()
    is Res<T> -> data
}
