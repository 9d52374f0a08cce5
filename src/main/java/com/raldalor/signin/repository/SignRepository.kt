/*
 * Wraps SignService so callers pass only the business values. Each method forwards to the matching
 * endpoint with named arguments and returns the response unchanged, leaving headers, token and
 * page size to the service defaults. Nothing here caches, retries or maps errors, so network and
 * parsing exceptions reach the caller's coroutine.
 */
package com.raldalor.signin.repository

import com.raldalor.baselib.http.BaseResponse
import com.raldalor.signin.bean.School
import com.raldalor.signin.bean.SignDetailRoot
import com.raldalor.signin.bean.SignNote
import com.raldalor.signin.bean.SignNoteDetail
import com.raldalor.signin.bean.TokenBean
import com.raldalor.signin.http.SignService
import com.raldalor.signin.update.UpdateInfo

class SignRepository(private val api: SignService) {

    suspend fun login(phone: String, code: String): BaseResponse<TokenBean> {
        return api.login(phone = phone, verCode = code);
    }
    suspend fun sendCode(phone: String): BaseResponse<List<School>> {
        return api.sendCode(phone = phone);
    }
    suspend fun getSignList(school: String): BaseResponse<List<School>> {
        return api.signList(school = school)
    }

    suspend fun signedList(school: String): BaseResponse<List<School>> {
        return api.signedList(school = school)
    }

    suspend fun signDetail(id: Int): BaseResponse<SignDetailRoot> {
        return api.signDetail(id = id)
    }

    /**
     * The name is sent as student and the id as subscribeId; both stay strings here, while
     * signDetail and signNote take their id as an Int.
     */
    suspend fun startSign(name: String, id: String, idCard: String): BaseResponse<SignNote> {
        return api.startSign(student = name, subscribeId = id, idCard = idCard)
    }

    suspend fun signNote(id: Int): BaseResponse<List<SignNoteDetail>> {
        return api.signNote(id = id)
    }

    suspend fun setClock(
        id: Int,
        clockStatus: Int
    ): BaseResponse<List<SignNoteDetail>> {
        return api.setClock(id = id, clockStatus = clockStatus)
    }

    suspend fun checkUpdate(ver: String): UpdateInfo {
        return api.checkUpdate(version = ver);
    }
}
