package com.raldalor.baselib.ext

/**
 * Result of Boolean.yes: Data holds the block's value, No means false.
 */
sealed class BooleanExt<out T>
