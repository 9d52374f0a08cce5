/*
 * Exception holding a numeric code and message, taken from an ERROR entry or passed in directly.
 */
package com.raldalor.baselib.http.exception

/**
 * Description: 异常类
 */
class ResponseThrowable : Exception {
    var code: Int
    var errMsg: String

    constructor(error:ERROR) {
        this.code = error.key
        this.errMsg = error.value
    }

    constructor(code: Int, msg: String) {
        this.code = code
        this.errMsg = msg
    }

}
