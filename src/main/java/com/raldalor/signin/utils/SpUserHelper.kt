/*
 * Exposes the user's token, account and code as properties backed by Preference; code is stored
 * under the key "pwd".
 */
package com.raldalor.signin.utils

import com.raldalor.baselib.utils.Preference

object SpUserHelper {

    var token: String by Preference("token", "")

    var account: String by Preference("account", "")

    var code: String by Preference("pwd", "")
}
