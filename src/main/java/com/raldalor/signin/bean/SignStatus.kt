/*
 * A label paired with an integer value, which defaults to zero and can be changed.
 */
package com.raldalor.signin.bean

data class SignStatus(
    val name: String = "",
    var value: Int = 0
) {
}
