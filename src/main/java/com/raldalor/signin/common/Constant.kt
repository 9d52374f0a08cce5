/*
 * Shared compile-time strings: server base URLs, endpoint paths joined to those URLs, update-check
 * parameters and key names.
 */
package com.raldalor.signin.common

object Constant {

    //baseUrl
    const val BASE_URL = "http://sign.example/"

    /**
     * Same host as BASE_URL but without the trailing slash.
     */
    const val BASE_URL2 = "http://sign.example"

    const val LOGIN_BASE_URL = "http://login.example/"

    //fileProvider
    const val FILE_PROVIDER = ".fileProvider"

    //账号密码登录
    const val LOGIN= "rest/authenticate"

    /**
     * Endpoint paths are relative, with no leading slash, so they join BASE_URL's trailing slash.
     */
    const val LOGINPHONE= "rest/authenticateByCode"

    const val LOGINVERIFYCODE= "app/sendLoginVerCode"

    //应用升级
    object Update{

        const val METHOD = "AppVersion"

        const val TOKEN = "YOUR_TOKEN"

        const val APP_ID = "YOUR_APP_ID"

        const val APP_TYPE = "1"

        const val VERSION_CODE = ""

        const val URL = "http://update.example/appserives/Services.aspx"
    }

    /**
     * Key strings whose values equal their constant names.
     */
    const val SIGN_ID="SIGN_ID"


    const val isSigned="isSigned"


}
