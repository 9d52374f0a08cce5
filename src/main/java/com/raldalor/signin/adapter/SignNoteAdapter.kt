/*
 * Binds SignNoteDetail rows into note items showing the student, sex, formatted ID card and
 * clock-in time. Row taps reach onClickListener through the same 800 ms per-view debounce as the
 * school list.
 */
package com.raldalor.signin.adapter

import android.view.View
import android.widget.Checkable
import com.blankj.utilcode.util.StringUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.raldalor.baselib.ext.lastClickTime
import com.raldalor.signin.R
import com.raldalor.signin.bean.SignNoteDetail

class SignNoteAdapter : BaseQuickAdapter<SignNoteDetail, BaseViewHolder>(R.layout.item_sign_note) {

    var onClickListener: ((SignNoteDetail) -> Unit)? = null

    override fun convert(holder: BaseViewHolder, item: SignNoteDetail) {
        // Strips every ASCII space from the student name, so "a b" shows as "ab"; tabs and other
        // whitespace are left as they are.
        holder.setText(R.id.studentName,item.student.replace(" ", ""))
        holder.setText(R.id.teacherSex,item.sex)
        holder.setText(R.id.idCard,StringUtils.getString(R.string.sign_note_idcard,item.idCard))
        holder.setText(R.id.noteTime,item.clockInTime)
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val currentClickTime = System.currentTimeMillis()
                // The stored time is updated only on accepted taps, so the 800 ms window is
                // measured from the last accepted tap.
                if (currentClickTime - view.lastClickTime > 800 || view is Checkable) {
                    view.lastClickTime = currentClickTime
                    // 在这调用onClickListener防抖动逻辑才能生效
                    onClickListener?.invoke(item)
                }
            }
        })
    }
}
