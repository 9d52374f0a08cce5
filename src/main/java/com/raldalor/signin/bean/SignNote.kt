/*
 * One sign-in record: student name, ID card number, numeric sex code and clock-in time.
 */
package com.raldalor.signin.bean

data class SignNote(

    val id: Int,

    //学员姓名
    var student: String="",

    //学员身份证号码
    var idCard: String="",
    /*0 男，1 女，其他*/
    var sex: Int = 0,
    var clockInTime:String=""

) {
}
