package com.raldalor.signin.utils

object SimpleUtils {

    /**
     * url补全
     */
    fun getMyUrl(url: String): String {
        // A relative path is appended to the base as it is, so it needs its own leading slash.
        return if (url.startsWith("http://") || url.startsWith("https://")) {
            url
        } else "http://zhgl.example$url"
    }

    fun isEmpty(str: Any?): Boolean {
        // The text "null" also counts as empty.
        return str == null || str.toString().length == 0 || str.toString() == "null"

    }
}
