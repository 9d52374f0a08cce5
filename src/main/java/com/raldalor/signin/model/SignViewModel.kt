/*
 * Runs each repository call inside launchTryCatch and publishes the outcome through lazily created
 * MutableLiveData fields, one per screen concern: update check, school list, login, verification
 * code, sign detail, sign status and notes. The first lambda handles a returned result and the
 * second handles a thrown exception, and both post either data, a null, a false pair or a message
 * to the inherited errorLiveData. Login is the one method here that writes to SpUserHelper,
 * storing token, account and code. saveIdCard and setClock share signStatusLiveData, so its
 * observers see either 3 or whatever status setClock was given.
 */
package com.raldalor.signin.model

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.raldalor.baselib.model.BaseViewModel
import com.raldalor.signin.bean.School
import com.raldalor.signin.bean.SignDetailRoot
import com.raldalor.signin.bean.SignNoteDetail
import com.raldalor.signin.repository.SignRepository
import com.raldalor.signin.update.UpdateInfo
import com.raldalor.signin.utils.SpUserHelper

class SignViewModel(private val rep:SignRepository) :BaseViewModel() {

     val updateLiveData by lazy {  MutableLiveData<UpdateInfo>() }


     fun checkUpdate(version:String){
          launchTryCatch(
              {
                   val info = rep.checkUpdate(version)
                   Log.e("数据",info.toString())
                   // Only IsUpdate equal to 1 reaches updateLiveData; any other value, such as 0,
                   // posts the same error text as the exception branch.
                   if (info.IsUpdate == 1) {
                        updateLiveData.postValue(info)
                   } else {
                        errorLiveData.postValue("更新失败！")
                   }
              },
              {
                   errorLiveData.postValue("更新失败！")
              }
          )
     }
     val signListLiveData by lazy { MutableLiveData<List<School>>() }

     /**
      * With the defaults, an empty school string and false, getSignList is queried; passing true
      * switches to signedList with the same filter.
      */
     fun getSchoolList(school: String = "", isSigned: Boolean = false) {
          launchTryCatch(
               {
                    val result = if (!isSigned) {
                         rep.getSignList(school)
                    } else {
                         rep.signedList(school)
                    }
                    if (result.success()) {
                         signListLiveData.postValue(result.datas)
                    } else {
                         // Null is posted on both failure paths, so observers of this List-typed
                         // LiveData must handle null.
                         signListLiveData.postValue(null)
                    }
               },
               {
                    signListLiveData.postValue(null)
               }
          )
     }

     val loginLiveData by lazy{ MutableLiveData<Pair<Boolean, String>>() }

     fun login(account: String, code: String) {
          launchTryCatch(
               {
                    val result = rep.login(account, code)
                    if (result.success() && result.data != null) {
                         // A missing accessToken or token yields an empty string, and login is
                         // still reported as successful.
                         val token = result.data.accessToken?.token ?: ""
                         SpUserHelper.token = token
                         SpUserHelper.account = account
                         SpUserHelper.code = code
                         loginLiveData.postValue(Pair(true,"登录成功"))
                    } else {
                         // The server's own message is shown to the user when the result is
                         // unsuccessful or carries no data.
                         loginLiveData.postValue(Pair(false,result.message))
                    }
               },
               {
                    loginLiveData.postValue(Pair(false,"网络异常，请稍后重试"))
               }
          )

     }

     val codeLiveData by lazy { MutableLiveData<String>() }
     fun getCode(phone:String){
          launchTryCatch(
              {
                   val code =  rep.sendCode(phone)
                   // The response is flattened to "code:message", for example code 200 and message
                   // "ok" become "200:ok", so observers must split the string themselves.
                   codeLiveData.postValue("${code.code}:${code.message}")
              },
              {
                   codeLiveData.postValue("获取验证码错误！")
              }
          )
     }
     val detailLiveData by lazy { MutableLiveData<SignDetailRoot>() }

     fun signDetail(id: Int) {
          launchTryCatch(
               {
                   val result = rep.signDetail(id)

                   if (result.success()) {
                        detailLiveData.postValue(result.data)
                   } else {
                        // Detail is cleared before the error is posted, so observers of
                        // detailLiveData see null for any failure.
                        detailLiveData.postValue(null)
                        errorLiveData.postValue(result.message)
                   }
               },
               {
                    detailLiveData.postValue(null)
                    errorLiveData.postValue("请求错误，请稍后重试！")
               }
          )
     }

     val signStatusLiveData by lazy { MutableLiveData<Int>() }

     fun saveIdCard(name: String, id: Int, idCard: String) {
          launchTryCatch(
               {
                    Log.e("打卡信息",name+id+idCard)
                    // The numeric id is converted to a String because startSign takes it in that
                    // form.
                    val result = rep.startSign( name, id.toString(),idCard)

                    if (result.success()) {
                         Log.e("打卡成功",result.success().toString())
                         // A successful sign always reports status 3; the failure paths post only
                         // to errorLiveData and leave the last status in place.
                         signStatusLiveData.postValue(3)
                    } else {
                         errorLiveData.postValue("打卡失败")
                    }
               },
               {
                    errorLiveData.postValue("打卡失败")
               }
          )
     }

     /**
      * Status defaults to 1, and on success that same value is echoed to signStatusLiveData rather
      * than one read from the response.
      */
     fun setClock(id: Int, status: Int = 1) {
          launchTryCatch(
               {
                    val result = rep.setClock(id,  status)
                    if (result.success()) {
                         signStatusLiveData.postValue(status)
                    } else {
                         errorLiveData.postValue(result.message)
                    }
               },
               {
                    errorLiveData.postValue("设置失败！")
               }
          )
     }


     val noteListLiveData by lazy { MutableLiveData<List<SignNoteDetail>>() }

     /**
      * Notes for the given id are posted as a list, or null when the result fails or the call
      * throws.
      */
     fun getSignNote(id: Int) {
          launchTryCatch(
               {
                    val result = rep.signNote(id)
                    if (result.success()) {
                         noteListLiveData.postValue(result.datas)
                    } else {
                         noteListLiveData.postValue(null)
                    }
               },
               {
                    noteListLiveData.postValue(null)
               }
          )
     }

}
