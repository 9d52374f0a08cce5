/*
 * Shared constants: the API base URL, response codes, and default lang and siteCode request
 * parameter pairs.
 */
package com.raldalor.baselib.app

object BaseConstant {

    const val BASE_URL = "https://api.app.example"


    val ActionSuccess: Int = 20000


    //response工厂（request success)
    const val SUCCESS_CODE = 200


    const val PARAMS_LANG_KEY = "lang"

    const val PARAMS_LANG_VALUE = "cn"


    const val PARAMS_SITECODE_KEY = "siteCode"

    const val PARAMS_SITECODE_VALUE = "YOUR_SITE_CODE"
}
