/*
 * Shows a list of schools in one of two modes chosen by the isSigned intent extra: completed
 * check-ins or booked visits. Loads start from initData, pull-to-refresh, a search, the close
 * button and a returned detail screen, and each calls mViewModel.getSchoolList with the current
 * mode. Results come back through signListLiveData and are drawn by notifyData, while
 * errorLiveData only shows a toast. Tapping a row opens the note screen in signed mode, or opens
 * the detail screen with request code 100 in booked mode. A result from the detail screen can
 * trigger a reload.
 */
package com.raldalor.signin.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.inputmethod.EditorInfo
import android.widget.Checkable
import android.widget.EditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.raldalor.baselib.ext.lastClickTime
import com.raldalor.baselib.ext.layoutManager
import com.raldalor.baselib.ui.BaseActivity
import com.raldalor.baselib.ui.state.StateView
import com.raldalor.signin.R
import com.raldalor.signin.adapter.SignListAdapter
import com.raldalor.signin.bean.School
import com.raldalor.signin.common.Constant
import com.raldalor.signin.model.SignViewModel
import com.raldalor.signin.utils.ArouterUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import org.koin.androidx.viewmodel.ext.android.viewModel

class SignListActivity : BaseActivity(), OnRefreshListener {

    /**
     * Defaults to false (booked mode) when the intent carries no extra.
     */
    var isSigned: Boolean = false//是否预约/签到类型
    private val mViewModel: SignViewModel by viewModel()
    private val mAdapter by lazy { SignListAdapter() }

    //绑定布局
    override fun bindLayoutId(): Int {
        return R.layout.activity_home
    }

    override fun initView(savedInstanceState: Bundle?) {
        isSigned = intent.getBooleanExtra(Constant.isSigned, false)
        val etSearch: EditText = findViewById(R.id.etSearch)
        etSearch.hint = if (isSigned) "请输入已完成打卡学校名称" else "请输入已预约的学校名称"
        // The flag is copied as a value, so a later change to isSigned would not reach the adapter
        // unless it is assigned again.
        mAdapter.isSign = isSigned
        val signRv: RecyclerView = findViewById(R.id.signRv)
        signRv.layoutManager().setAdapter(mAdapter)
    }

    //获取数据
    override fun initData() {
        val stateView: StateView = findViewById(R.id.stateView)
        stateView.showLoading()
        mViewModel.getSchoolList(isSigned = isSigned)
    }

    override fun initEvent() {
        val swipeRefresh: SmartRefreshLayout = findViewById(R.id.swipeRefresh)
        swipeRefresh.setOnRefreshListener(this)
        initEditText()

        val btnBack: AppCompatImageView = findViewById(R.id.btnBack)
        btnBack.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            //800ms内的重复点击忽略
            if (currentTimeMillis - btnBack.lastClickTime > 800L || btnBack is Checkable) {
                btnBack.lastClickTime = currentTimeMillis
                finish()
            }
        }
        // Request code 100 is the one onActivityResult checks before reloading.
        mAdapter.onClickListener = { school ->
            if (isSigned) {
                //签到笔记
                ArouterUtils.jumpToSignNote(school.id)
            } else {
                //预约签到
                ArouterUtils.jumpToSignDetail(this, school.id, 100)
            }
        }
        val btnClose: AppCompatImageView = findViewById(R.id.btnClose)
        btnClose.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            //800ms内的重复点击忽略
            if (currentTimeMillis - btnClose.lastClickTime > 800L || btnClose is Checkable) {
                btnClose.lastClickTime = currentTimeMillis
                // Clearing a search reloads the unfiltered list, empties the field and keeps the
                // keyboard up for a new query.
                mViewModel.getSchoolList(isSigned = isSigned)
                KeyboardUtils.showSoftInput(findViewById<EditText>(R.id.etSearch))
                findViewById<EditText>(R.id.etSearch).setText("")
            }
        }
        //数据监听
        mViewModel.errorLiveData.observe(this) {
            showToast(it)
        }
        mViewModel.signListLiveData.observe(this) {
            // Every emission is drawn as a full refresh, so it replaces the list rather than
            // adding to it.
            notifyData(true, it)
        }
    }

    //输入监听
    private fun initEditText() {
        val etSearch: EditText = findViewById(R.id.etSearch)
        etSearch.setOnEditorActionListener { v, actionId, event ->
            var isOk = false
            // Only the search action is handled; returning false for other actions lets the
            // default editor handling run.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val inpSearch = etSearch.text.toString().trim()
                // The input is trimmed first, so text of only spaces counts as empty: a toast is
                // shown and no request is made.
                if (TextUtils.isEmpty(inpSearch)) {
                    ToastUtils.showLong(getString(R.string.sign_input_hint))
                    return@setOnEditorActionListener false
                }
                KeyboardUtils.hideSoftInput(etSearch)
                etSearch.clearFocus()
                showLoading()
                mViewModel.getSchoolList(inpSearch, isSigned)
                isOk = true
            }
            isOk
        }
    }

    /**
     * Pull-to-refresh drops any search text filter and reloads by mode; the spinner stops in
     * notifyData when data arrives.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        showLoading()
        mViewModel.getSchoolList(isSigned = isSigned)
    }

    private fun notifyData(isRefresh: Boolean, data: List<School>?) {
        // On refresh, null or empty data shows the empty state; otherwise setList replaces the
        // rows. On load-more, non-empty data is appended, and empty data marks the end.
        if (isRefresh) {
            dismissLoading()
            val swipeRefresh: SmartRefreshLayout = findViewById(R.id.swipeRefresh)
            swipeRefresh.finishRefresh()
            if (data.isNullOrEmpty()) {
                val stateView: StateView = findViewById(R.id.stateView)
                stateView.showEmpty()
            } else {
                val stateView: StateView = findViewById(R.id.stateView)
                stateView.showContent()
                mAdapter.setList(data)
            }
        } else {
            dismissLoading()
            val swipeRefresh: SmartRefreshLayout = findViewById(R.id.swipeRefresh)
            if (!data.isNullOrEmpty()) {
                swipeRefresh.finishLoadMore()
                mAdapter.addData(data)
            } else {
                swipeRefresh.finishLoadMoreWithNoMoreData()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            // Missing result data or a missing extra counts as false, so only an explicit true
            // from the detail screen reloads.
            if (data?.getBooleanExtra("isRefresh", false) ?: false) {
                mViewModel.getSchoolList(isSigned = isSigned)
            }
        }
    }
}
