/*
 * Kotlin helpers that run a block inside try/catch. When the block throws an Exception, the helper
 * logs it through LogUtils and falls back to null, a given value or a catch block's result. Only
 * Exception is caught, so Errors and other Throwables always pass through. All the helpers are
 * inline, so tryBlock runs in the caller's own frame.
 */
package com.raldalor.baselib.ext

import com.blankj.utilcode.util.LogUtils

/**
 * Only Exception is caught and logged; Errors propagate. Returns null when catchBlock is absent.
 */
inline fun <T> tryCatch(tryBlock: () -> T, noinline catchBlock: (() -> T)? = null): T? {
    return try {
        tryBlock.invoke()
    } catch (e: Exception) {
        LogUtils.e(e)
        catchBlock?.invoke()
    }
}

/**
 * 捕获异常，有异常时返回catchBlock的结果
 */
inline fun <T> tryCatchNotNull(tryBlock: () -> T, catchBlock: () -> T): T {
    return try {
        tryBlock.invoke()
    } catch (e: Exception) {
        LogUtils.e(e)
        // If catchBlock itself throws, nothing catches it and the exception reaches the caller.
        catchBlock.invoke()
    }
}

/**
 * 静默处理异常，但需要返回值，返回传进来的opt
 */
inline fun <T> tryCatchOpt(opt: T, tryBlock: () -> T): T {
    return try {
        tryBlock.invoke()
    } catch (e: Exception) {
        LogUtils.e(e)
        // opt is evaluated at the call site before the try, even when tryBlock succeeds.
        opt
    }
}

/**
 * 静默处理异常，无返回值
 */
inline fun tryIgnoreVoid(tryBlock: () -> Unit) {
    try {
        tryBlock.invoke()
    } catch (e: Exception) {
        LogUtils.e(e)
    }
}

/**
 * 静默处理异常-如果有异常返回null
 */
inline fun <T> tryIgnore(tryBlock: () -> T): T? {
    return try {
        tryBlock.invoke()
    } catch (e: Exception) {
        LogUtils.e(e)
        // A tryBlock that returns null normally gives the same result as one that failed.
        null
    }
}

/**
 * 捕获异常，有finally
 */
inline fun <T> tryCatchFinally(tryBlock: () -> T, catchBlock: () -> T, `final`: () -> T): T {
    // final runs after either branch, but its value is discarded; a throw from catchBlock still
    // runs final.
    return try {
        tryBlock.invoke()
    } catch (e: Exception) {
        LogUtils.e(e)
        catchBlock.invoke()
    } finally {
        // If final throws, its exception replaces both the normal result and anything thrown by
        // catchBlock.
        `final`.invoke()
    }
}

/**
 * 抛出异常，有finally
 */
inline fun <T> tryFinally(tryBlock: () -> T, `final`: () -> T): T {
    // Nothing is caught here; final runs, then any exception propagates.
    return try {
        tryBlock.invoke()
    } finally {
        `final`.invoke()
    }
}
