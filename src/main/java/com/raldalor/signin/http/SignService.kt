/*
 * Declares the Retrofit endpoints the app calls: sending a login code, logging in by phone,
 * fetching the open and already-signed lists for a school, reading one entry's detail, submitting
 * a sign-up, and reading and setting clock-in records, plus an update check. Every call except the
 * update check returns a BaseResponse, and most parameters have defaults so callers pass only the
 * query values. The signed-in calls build their Authorization header from SpUserHelper.token, so a
 * token has to be stored by login before those calls can carry a useful one.
 */
package com.raldalor.signin.http

import com.raldalor.baselib.http.BaseResponse
import com.raldalor.signin.bean.School
import com.raldalor.signin.bean.SignDetailRoot
import com.raldalor.signin.bean.SignNote
import com.raldalor.signin.bean.SignNoteDetail
import com.raldalor.signin.bean.TokenBean
import com.raldalor.signin.common.Constant
import com.raldalor.signin.update.UpdateInfo
import com.raldalor.signin.utils.SpUserHelper
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * Default arguments are evaluated on each call, so the "Bearer" header reads SpUserHelper.token at
 * that moment and picks up a token saved after this service was created. A caller can still pass
 * token or header explicitly to override them. The pageSize default of 1000 asks for up to 1000
 * rows in one request, and no other paging parameter is exposed.
 */
interface SignService {

    @GET("/app/sendLoginVerCode")
    suspend fun checkUpdate(
        @Header("Accept-Language") header: String = "zh-cn,zh;q=0.9",
        @Query("phone") phone: String
    ): BaseResponse<List<School>>

    /**
     * The phone goes out as the query parameter phone with the default Accept-Language header;
     * like login, it attaches no Authorization header.
     */
    @GET("/app/sendLoginVerCode")
    suspend fun sendCode(
        @Header("Accept-Language") header: String = "zh-cn,zh;q=0.9",
        @Query("phone") phone: String
    ): BaseResponse<List<School>>


    /**
     * 登陆
     */
    @GET(Constant.LOGINPHONE)
    suspend fun login(
        @Header("Accept-Language") header: String = "zh-cn,zh;q=0.9",
        @Query("account") phone: String,
        @Query("verCode") verCode: String
    ): BaseResponse<TokenBean>

    /**
     * 获取签到列表
     */
    @GET("/rest/researchandstudy/info/clock")
    suspend fun signList(
        @Header("Authorization") token: String = "Bearer ${SpUserHelper.token}",
        @Header("Accept-Language") header: String = "zh-cn,zh;q=0.9",
        @Query("school") school: String,
        @Query("pageSize") pageSize: Int = 1000
    ): BaseResponse<List<School>>

    /**
     * 获取已签到列表
     */
    @GET("/rest/researchandstudy/info/clocked")
    suspend fun signedList(
        @Header("Authorization") token: String = "Bearer ${SpUserHelper.token}",
        @Header("Accept-Language") header: String = "zh-cn,zh;q=0.9",
        @Query("school") school: String,
        @Query("pageSize") pageSize: Int = 1000
    ): BaseResponse<List<School>>

    /**
     * 获取签到具体信息
     */
    @GET("/rest/researchandstudy/info/details")
    suspend fun signDetail(
        @Header("Authorization") token: String = "Bearer ${SpUserHelper.token}",
        @Header("Accept-Language") header: String = "zh-cn,zh;q=0.9",
        @Query("id") id: Int
    ): BaseResponse<SignDetailRoot>

    /**
     * 开始签到
     */
    @POST("/rest/researchandstudy/info/save")
    suspend fun startSign(
        @Header("Authorization") token: String = "Bearer ${SpUserHelper.token}",
        @Header("Accept-Language") header: String = "zh-cn,zh;q=0.9",
        @Query("student") student: String,
        @Query("subscribeId") subscribeId: String,
        @Query("idCard") idCard: String,
    ): BaseResponse<SignNote>

    /**
     * 获取打卡记录
     */
    @GET("/rest/researchandstudy/info/punchInRecord")
    suspend fun signNote(
        @Header("Authorization") token: String = "Bearer ${SpUserHelper.token}",
        @Header("Accept-Language") header: String = "zh-cn,zh;q=0.9",
        @Query("pageSize") pageSize: Int = 1000,
        @Query("subscribeId") id: Int
    ): BaseResponse<List<SignNoteDetail>>

    /**
     * 开始打卡
     */
    @GET("/rest/researchandstudy/info/setClock")
    suspend fun setClock(
        @Header("Authorization") token: String = "Bearer ${SpUserHelper.token}",
        @Header("Accept-Language") header: String = "zh-cn,zh;q=0.9",
        @Query("id") id: Int,
        @Query("clockStatus") clockStatus: Int
    ): BaseResponse<List<SignNoteDetail>>



    @GET
    suspend fun checkUpdate(
        @Url url: String = "http://app.vendor.example/appserives/Services.aspx",
        @Query("AppId") appId: String = Constant.Update.APP_ID,
        @Query("Method") method: String = Constant.Update.METHOD,
        @Query("token") token: String = Constant.Update.TOKEN,
        @Query("AppType") appType: String = Constant.Update.APP_TYPE,
        @Query("VersionCode") version: String
    ): UpdateInfo
}
