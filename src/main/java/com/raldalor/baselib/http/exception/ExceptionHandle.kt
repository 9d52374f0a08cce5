/*
 * Turns any throwable from a request into a ResponseThrowable tagged with an ERROR category, so
 * callers only handle one exception type.
 */
package com.raldalor.baselib.http.exception

import android.net.ParseException
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException
import retrofit2.HttpException

object ExceptionHandle {
    fun handleException(e: Throwable): ResponseThrowable {
        // Branches are tried top to bottom: Retrofit HTTP status failures, then JSON or parse
        // failures, refused connections, SSL, both timeout kinds, and unknown hosts; anything else
        // maps to UNKNOWN. Example: a SocketTimeoutException yields code 1006.
        return when (e) {
            is HttpException -> ResponseThrowable(ERROR.HTTP_ERROR)
            is JsonParseException, is JSONException, is ParseException,is MalformedJsonException -> ResponseThrowable(ERROR.PARSE_ERROR)
            is ConnectException -> ResponseThrowable(ERROR.NETWORD_ERROR)
            is SSLException -> ResponseThrowable(ERROR.SSL_ERROR)
            is ConnectTimeoutException -> ResponseThrowable(ERROR.TIMEOUT_ERROR)
            is SocketTimeoutException -> ResponseThrowable(ERROR.TIMEOUT_ERROR)
            is UnknownHostException -> ResponseThrowable(ERROR.NETWORD_ERROR)
            else -> ResponseThrowable(ERROR.UNKNOWN)
        }
    }
}
