/*
 * Holds the ARouter path constants; every path starts with the "app" segment, which ARouter uses
 * as the route group.
 */
package com.valbetor.route

object ModuleApp {

    private const val MODULE_NAME = "app"
    const val MAIN = "/$MODULE_NAME/MainActivity"//首页

    const val SIGNLIST = "/$MODULE_NAME/HomeActivity"//签单列表

    const val SIGN_DETAIL = "/$MODULE_NAME/SignDetailActivity"//签单详情

    const val LOGIN = "/$MODULE_NAME/LoginActivity" //登录

    const val SIGN_NOTE = "/$MODULE_NAME/SignNoteActivity" //签单笔记

    const val UPDATE = "/$MODULE_NAME/UpdateActivity"

}
