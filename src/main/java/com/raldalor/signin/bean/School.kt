package com.raldalor.signin.bean

/**
 * Every field has a default, so School() gives an empty row; clockNum is a String here.
 */
data class School(
    val id: Int=0,
    var schoolName: String="",
    var teacher :String="",//老师
    var enterDate :String="",//入驻时间
    var completeDate :String="",//结束时间
    var peopleNum :Int=0,//预约
    var clockNum :String="",//签到
)
