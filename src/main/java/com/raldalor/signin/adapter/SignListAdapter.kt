/*
 * Binds School rows into a list item showing name, teacher, entry date and appointment count, and
 * shows the sign-in count only while isSign is true. Row taps pass through an 800 ms debounce on
 * the tapped view before they reach onClickListener.
 */
package com.raldalor.signin.adapter

import android.view.View
import android.widget.Checkable
import com.blankj.utilcode.util.StringUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.raldalor.baselib.ext.lastClickTime
import com.raldalor.signin.R
import com.raldalor.signin.bean.School

class SignListAdapter : BaseQuickAdapter<School, BaseViewHolder>(R.layout.item_sign_list) {

    var onClickListener: ((School) -> Unit)? = null
    /**
     * Read at bind time, so changing it only affects rows bound afterwards.
     */
    var isSign = false

    override fun convert(holder: BaseViewHolder, item: School) {
        holder.setText(R.id.name, item.schoolName)
        holder.setText(R.id.teacherName, StringUtils.getString(R.string.teacher_lender_name, item.teacher))
        holder.setText(R.id.time, item.enterDate)
        holder.setText(R.id.num, StringUtils.getString(R.string.make_an_appointment_num, item.peopleNum))
        if (isSign) {
            holder.setText(R.id.signCount, StringUtils.getString(R.string.sign_in_name, item.clockNum))
            holder.setGone(R.id.signCount, false)
        } else {
            holder.setGone(R.id.signCount, true)
        }

        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val currentClickTime = System.currentTimeMillis()
                // A tap 700 ms after the last accepted one is dropped and one 900 ms after it
                // passes; Checkable views skip the gap check.
                if (currentClickTime - view.lastClickTime > 800 || view is Checkable) {
                    view.lastClickTime = currentClickTime
                    // 在这调用onClickListener防抖动逻辑才能生效
                    onClickListener?.invoke(item)
                }
            }
        })
    }

}
