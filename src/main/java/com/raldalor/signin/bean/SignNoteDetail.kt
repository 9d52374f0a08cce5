/*
 * Same record as SignNote, but sex is held as display text instead of a numeric code.
 */
package com.raldalor.signin.bean

data class SignNoteDetail(

    val id: Int,

    //学员姓名
    var student: String="",

    //学员身份证号码
    var idCard: String="",
    /*0 男，1 女，其他*/
    var sex: String = "",
    var clockInTime:String=""

) {
}
