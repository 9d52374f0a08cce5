/*
 * Shows the records for one sign-in, identified by an int id from the launching intent, with a
 * header that summarizes it. The records go into a RecyclerView adapter. The header is a
 * separately inflated view whose text views are cached in fields and filled when the detail
 * arrives. Both requests start in initData, and their results come back through two LiveData
 * observers registered in initEvent. LiveData delivers its latest value to a newly active
 * observer, so a result set before the observers exist is not lost.
 */
package com.raldalor.signin.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Checkable
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.StringUtils
import com.raldalor.baselib.ext.lastClickTime
import com.raldalor.baselib.ext.layoutManager
import com.raldalor.baselib.ext.isVisible
import com.raldalor.baselib.ui.BaseActivity
import com.raldalor.baselib.ui.state.StateView
import com.raldalor.signin.R
import com.raldalor.signin.adapter.SignNoteAdapter
import com.raldalor.signin.common.Constant
import com.raldalor.signin.model.SignViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * @des 签到记录
 */
class SignNoteActivity : BaseActivity() {

    /**
     * Sign-in id read from the intent. It stays 0 if the extra is absent, and that 0 is still sent
     * to both requests.
     */
    private var mId = 0
    /**
     * The header view and the four text views below are only non-null after initView has run.
     */
    private var mHeaderView: View? = null
    private var school:AppCompatTextView? = null
    private var teacher:AppCompatTextView? = null
    private var peopleNum:AppCompatTextView? = null
    private var signTime:AppCompatTextView? = null

    private val mViewModel : SignViewModel by viewModel()
    private val mAdapter by lazy {
        SignNoteAdapter()
    }

    override fun bindLayoutId(): Int {
        return R.layout.activity_sign_note
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<RecyclerView>(R.id.noteRv).layoutManager().adapter = mAdapter
        mHeaderView = LayoutInflater.from(this).inflate(R.layout.header_sign_note, null)
        school = mHeaderView?.findViewById(R.id.school)
        teacher = mHeaderView?.findViewById(R.id.teacher)
        peopleNum = mHeaderView?.findViewById(R.id.peopleNum)
        signTime = mHeaderView?.findViewById(R.id.signTime)
        // Inflating with a null parent returns the new root view, so the non-null assertion holds
        // here.
        mAdapter.addHeaderView(mHeaderView!!)
    }

    override fun initData() {
        // Only the note list observer clears this loading state; the detail result does not change
        // it.
        findViewById<StateView>(R.id.stateView).showLoading()
        mId = intent.getIntExtra(Constant.SIGN_ID, 0)
        mViewModel.getSignNote(mId)
        mViewModel.signDetail(mId)
    }

    override fun initEvent() {
        val btnBack = findViewById<AppCompatImageView>(R.id.btnBack)
        // ignore repeated clicks within 800 ms
        btnBack.setOnClickListener {
            val currentTime = System.currentTimeMillis()
            if (currentTime - btnBack.lastClickTime > 800L || btnBack is Checkable) {
                btnBack.lastClickTime = currentTime
                finish()
            }
        }
        mViewModel.noteListLiveData.observe(this, Observer {
            // A null list and an empty list both lead to the empty state.
            if (!it.isNullOrEmpty()) {
                findViewById<StateView>(R.id.stateView).showContent()
                mAdapter.setList(it)
            } else {

                findViewById<StateView>(R.id.stateView).showEmpty()
            }
        })
        mViewModel.detailLiveData.observe(this, Observer {
            // Without subscribe the whole header is hidden rather than left with blank fields.
            // Each text is built from a string resource with the value as its format argument.
            if (it?.subscribe != null){
                school?.text = it.subscribe!!.schoolName
                teacher?.text = StringUtils.getString(R.string.teacher_lender_name,it.subscribe!!.teacher)
                peopleNum?.text = StringUtils.getString(R.string.make_an_appointment_num,it.subscribe!!.peopleNum)
                signTime?.text = StringUtils.getString(R.string.sign_have_num,it.subscribe!!.clockNum)
            }else{
                mHeaderView?.isVisible = false
            }

        })
    }

}
