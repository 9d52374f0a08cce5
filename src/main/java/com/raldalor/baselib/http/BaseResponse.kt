/*
 * Generic server reply wrapper; success() holds only when code equals 0.
 */
package com.raldalor.baselib.http

data class BaseResponse<out T>(val code: Int, val message: String, val datas: T? = null,val data: T? = null) {
    fun success(): Boolean {
        return code == 0
    }
}
