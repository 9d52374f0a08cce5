package com.raldalor.signin.bean

/**
 * id has no default and must always be passed; clockNum is an Int here, unlike in School.
 */
data class SignDetail(
    val id: Int,
    var schoolName: String="",
    var teacher :String="",//老师
    var enterDate :String="",//入驻时间
    var completeDate :String="",//结束时间
    var peopleNum :Int=0,//预约
    var clockStatus :Int=0,//签到
    var clockNum :Int=0,//本次签到人数
)
