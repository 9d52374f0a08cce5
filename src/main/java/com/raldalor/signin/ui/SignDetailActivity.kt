/*
 * Shows one sign-in session, lets the operator start, pause or end clocking, and reads ID cards
 * from a serial reader while clocking runs. The session id comes from the intent and loads through
 * SignViewModel; button taps call setClock, and signStatusLiveData codes drive what happens next.
 * Code 1 opens the serial port and starts WorkThread, which polls the reader, copies card fields
 * into activity properties and posts message 0 to the main-thread handler, which saves the card
 * via saveIdCard. The flags th_Exit, iopen and sign, plus the card fields, are shared between the
 * worker and the main thread. The GPIO lines are driven high in onResume and low in onPause.
 */
package com.raldalor.signin.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.Checkable
import android.widget.Toast
import android.zyapi.CommonApi
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.TimeUtils
import com.boyadianzi.byyj_crtvcmvuart.CrtvCmvUart
import com.raldalor.baselib.ext.lastClickTime
import com.raldalor.baselib.ui.BaseActivity
import com.raldalor.baselib.ui.state.StateView
import com.raldalor.signin.R
import com.raldalor.signin.bean.SignDetail
import com.raldalor.signin.bean.SignDetailRoot
import com.raldalor.signin.common.Constant
import com.raldalor.signin.model.SignViewModel
import com.raldalor.signin.utils.ArouterUtils
import kotlinx.android.synthetic.main.activity_sign_detail.*
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * @description 签到详情页
 */
class SignDetailActivity : BaseActivity() {
    /**
     * Replaced on every openGPIO; closeGPIO uses whichever instance the last onResume created.
     */
    lateinit var mCommonApi: CommonApi
    /**
     * Set to 1 once the port opens and the worker starts, and reset to 0 by both close paths;
     * status 1 and onDestroy check it.
     */
    var iopen:Int = 0
    lateinit var SDK: CrtvCmvUart
    lateinit var player: MediaPlayer

    @Volatile
    var th_Exit: Boolean = false

    var work: Thread? = null
    /**
     * This and the card fields below are written by WorkThread after a successful read and read on
     * the main thread by the handler and the toasts.
     */
    var bmp: Bitmap? = null

    var Name: String = ""
    var Sex: String = ""
    var Folk: String = ""
    var Birthday: String = ""
    var Address: String = ""
    var ID: String = ""
    var Issue: String = ""
    var Begin: String = ""
    var End: String = ""
    var Count: String = ""
    var EnglishName: String = ""
    var AreaCode: String = ""
    var Version: String = ""
    var Kind: String = ""
    var Uid: String = ""
    var Icid: String = ""
    var sFp: String = ""
    var SerialName: String = ""
    var iKind: Int = 0

    /**
     * Set to 1 by the worker after a successful read; the handler saves the card and resets it to
     * 0, so a save happens only for reads that set it.
     */
    var sign: Int = 0
    /**
     * Serial device path passed to BYYJ_OpenUart at 115200 baud.
     */
    var port1:String = "/dev/ttyMT3"
    var handle:Int = -1
    private var mId: Int = 0
    private var mDetail: SignDetail? = null
    /**
     * Seeded from clockNum when the detail loads, then incremented locally on status 3 instead of
     * reloading.
     */
    var signInCount = 0

    /**
     * Looked up inside the dialog's custom view, so the first access also builds mSureDialog.
     */
    private val mTipContent: AppCompatTextView by lazy {
        mSureDialog.findViewById(R.id.tips)
    }

    /**
     * lifecycleOwner ties the dialog to this activity's lifecycle.
     */
    private val mSureDialog: MaterialDialog by lazy {
        MaterialDialog(this)
            .cancelable(true)
            .cornerRadius(literalDp = 12f)
            .customView(R.layout.dialog_sign, noVerticalPadding = true)
            .lifecycleOwner(this)
    }

    override fun initView(savedInstanceState: Bundle?) {
        val nowString = TimeUtils.getNowString(TimeUtils.getSafeDateFormat("HH:mm"))
        signTime.text = nowString
    }

    private val mViewModel: SignViewModel by viewModel()

    /**
     * Runs on the main looper. The worker sends message 0 on every loop pass, so UI updates happen
     * here rather than on the reader thread.
     */
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                0 -> {
                    // Refreshed on every poll, including passes where no card was read.
                    val nowString = TimeUtils.getNowString(TimeUtils.getSafeDateFormat("HH:mm"))
                    signTime.text = nowString
                    ShowCardInfo()
                    if (sign == 1) {
                        mViewModel.saveIdCard(Name, mId, ID)
                        sign = 0
                    }
                }
                1 -> {
                    ShowCardInfo()
                }
            }
        }
    }

    override fun initData() {
        SDK = CrtvCmvUart()
        player = MediaPlayer.create(this, R.raw.success)
        stateView.showLoading()
        // Falls back to 0 when the extra is missing; all later setClock calls use this id.
        mId = intent.getIntExtra(Constant.SIGN_ID, 0)
        mViewModel.signDetail(mId)
    }


    override fun initEvent() {
        // 每个点击都忽略 800ms 内的重复点击
        btnBack.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // Debounce: with the last accepted click at 10000 ms, a click at 10500 gives 500 and
            // is ignored, while one at 10900 gives 900 and is accepted. Checkable views always
            // pass.
            if (currentTimeMillis - it.lastClickTime > 800L || it is Checkable) {
                it.lastClickTime = currentTimeMillis
                EventClose()
                finish()
            }
        }

        signStart.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - it.lastClickTime > 800L || it is Checkable) {
                it.lastClickTime = currentTimeMillis
                showLoading()
                // Results of every setClock call come back through signStatusLiveData, which
                // dismisses the loading indicator.
                mViewModel.setClock(mId)
            }
        }

        btnPause.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - it.lastClickTime > 800L || it is Checkable) {
                it.lastClickTime = currentTimeMillis
                showLoading()
                mViewModel.setClock(mId, 2)
            }
        }

        btnEnd.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - it.lastClickTime > 800L || it is Checkable) {
                it.lastClickTime = currentTimeMillis
                showSureEndDialog()
            }
        }

        mSureDialog.findViewById<View>(R.id.cancel).setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - it.lastClickTime > 800L || it is Checkable) {
                it.lastClickTime = currentTimeMillis
                mSureDialog.dismiss()
            }
        }

        mSureDialog.findViewById<View>(R.id.sure).setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - it.lastClickTime > 800L || it is Checkable) {
                it.lastClickTime = currentTimeMillis
                mSureDialog.dismiss()
                showLoading()
                // Status 0 ends clocking; the activity finishes once the status observer sees 0.
                mViewModel.setClock(mId, 0)
            }
        }

        btnNote.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - it.lastClickTime > 800L || it is Checkable) {
                it.lastClickTime = currentTimeMillis
                ArouterUtils.jumpToSignNote(mId)
            }
        }

        mViewModel.errorLiveData.observe(this, Observer {
            dismissLoading()
            showToast(it)
        })

        mViewModel.detailLiveData.observe(this, Observer {
            // A null detail or subscribe switches the state view to empty.
            if (it?.subscribe != null) {
                stateView.showContent()
                mDetail = it.subscribe
                school.text = it.subscribe!!.schoolName
                peopleNum.text = StringUtils.getString(R.string.make_an_appointment_num, it.subscribe!!.peopleNum)
                teacher.text = StringUtils.getString(R.string.teacher_lender_name, it.subscribe!!.teacher)
                signInCount = it.subscribe!!.clockNum
                signHave.text = StringUtils.getString(R.string.sign_have_num, it.subscribe!!.clockNum)
                setStatus(it.subscribe!!.clockStatus)
            } else {
                stateView.showEmpty()
            }

        })

        mViewModel.signStatusLiveData.observe(this, Observer {
            dismissLoading()
            when (it) {
                // Closes the reader and returns RESULT_OK with isRefresh=true so the caller can
                // reload.
                0 -> {
                    EventClose()
                    showToast("结束打卡成功")
                    val intent = Intent()
                    intent.putExtra("isRefresh", true)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
                1 -> {
                    // The iopen check matters because EventOpen toggles: calling it while open
                    // would close the port instead.
                    if (iopen == 0) EventOpen()
                    tvStatus.text = "打卡中..."
                }
                2 -> {
                    EventClose()
                    showToast("暂停打卡成功")
                    finish()
                }
                3 -> {
                    // Status 3 shows the name from the last card read and bumps the counter
                    // without refetching the detail.
                    signInCount += 1
                    showToast("${Name}打卡成功")
                    signHave.text = StringUtils.getString(R.string.sign_have_num, signInCount)
                }
            }
        })
    }

    private fun setStatus(status: Int) {

    }

    private fun showSureEndDialog() {
        // Blank school and teacher are used if the detail has not loaded yet.
        mTipContent.text = getString(
            R.string.sign_stop_sure_tip,
            mDetail?.schoolName ?: "",
            mDetail?.teacher ?: ""
        )
        mSureDialog.show()
    }

    override fun bindLayoutId(): Int = R.layout.activity_sign_detail

    override fun onResume() {
        // GPIO power-up runs before super.onResume, and power-down runs before super.onPause.
        openGPIO()
        super.onResume()
    }

    override fun onPause() {
        closeGPIO()
        super.onPause()
    }

    override fun onDestroy() {
        // Releases the port only if it is still open; the MediaPlayer is always released.
        if (iopen == 1) EventClose()
        player.release()
        super.onDestroy()
    }

    fun EvenExit(view: View) {
        try {
            System.exit(0);
        } catch (e: Exception) {

        }
    }

    // 打开身份证模块 GPIO
    fun openGPIO() {
        // Only the result of the first setGpioOut is kept, so only that line's failure shows the
        // toast.
        mCommonApi = CommonApi();
        // 第一个GPIO
        mCommonApi.setGpioMode(53, 0);
        mCommonApi.setGpioDir(53, 1);
        val iret = mCommonApi.setGpioOut(53, 1);
        // 第二个GPIO
        mCommonApi.setGpioMode(83, 0);
        mCommonApi.setGpioDir(83, 1);
        mCommonApi.setGpioOut(83, 1);
        mCommonApi.setGpioMode(68, 0);
        mCommonApi.setGpioDir(68, 1);
        mCommonApi.setGpioOut(68, 1);

        if (iret != 0) {
            Toast.makeText(this, "身份证模块初始化失败", Toast.LENGTH_SHORT).show();
        }
    }

    // 关闭身份证模块 GPIO
    fun closeGPIO() {
        // Mirrors openGPIO with output 0 on the same three lines.
        mCommonApi.setGpioMode(53, 0);
        mCommonApi.setGpioDir(53, 1);
        mCommonApi.setGpioOut(53, 0);
        mCommonApi.setGpioMode(83, 0);
        mCommonApi.setGpioDir(83, 1);
        mCommonApi.setGpioOut(83, 0);
        mCommonApi.setGpioMode(68, 0);
        mCommonApi.setGpioDir(68, 1);
        mCommonApi.setGpioOut(68, 0);
    }

    /**
     * Toggles: opens the port and starts the worker when iopen is 0, otherwise stops the loop and
     * closes the port.
     */
    fun EventOpen() {
        if (SDK != null) {
            if (iopen == 0)
            {
                handle = SDK.BYYJ_OpenUart(port1, 115200);
                // On -1 or -2 it shows a toast and returns, leaving iopen at 0 and no worker
                // running.
                if (handle == -1)
                {
                    Toast.makeText(this, "串口打开错误", Toast.LENGTH_SHORT).show();
                    return;
                }
                else if (handle == -2)
                {
                    Toast.makeText(this, "设备错误...", Toast.LENGTH_SHORT).show();
                    return;
                }
                iopen=1;
                // Set before start so the new thread's first loop check passes.
                th_Exit = true;
                work = WorkThread();
                work!!.start();
            }
            else
            {
                iopen=0;
                th_Exit = false;
                try {
                    // Gives the worker 300 ms to finish its current pass before the port closes.
                    Thread.sleep(300);
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
                SDK.BYYJ_CloseUart();
                handle = -1
            }
        }
    }

    fun EventClose() {
        // Runs the full close path even when the port was never opened.
        iopen = 0
        // Stops the worker loop and waits for its current read to end before closing the port.
        th_Exit = false
        // Blocks the main thread until the worker leaves its loop; it is skipped if no worker was
        // ever created.
        work?.join()
        SDK.BYYJ_CloseUart()
        handle = -1
        player.stop()
    }

    fun ShowCardInfo() {
        // Only logs kinds 1 and 2; other values do nothing.
        when (iKind) {
            1 -> {
                Log.e("1", " 读卡成功，证件类型：" + iKind);
            }
            2 -> {
                Log.e("2", " 读卡成功，证件类型：" + iKind);
            }
        }
    }

    /**
     * Inner class so the loop can reach SDK, player, handler and the card fields directly.
     */
    inner class WorkThread : Thread() {
        fun ThreadReadCard(iType: Int): Int {
            // Only a return of 1 counts as a read; any other value leaves the fields unchanged and
            // is still returned.
            val i = SDK.BYYJ_RunReader(iType)
            Log.e("读卡","读卡返回："+i)
            if (i == 1) {
                Log.e("读卡","读卡返回：("+i+"+1)")
                // Plays the success sound before the card fields are copied.
                player.start()
                bmp = SDK.BYYJ_GetPhoto()
                Name = SDK.BYYJ_GetName()
                Sex = SDK.BYYJ_GetSex()
                Birthday = SDK.BYYJ_GetBirthday()
                Address = SDK.BYYJ_GetAddress()
                ID = SDK.BYYJ_GetID()
                Issue = SDK.BYYJ_GetIssue()
                Begin = SDK.BYYJ_GetDateBegin()
                End = SDK.BYYJ_GetDateEnd()
                iKind = SDK.BYYJ_GetKind()
                sign = 1
            }
            return i
        }

        override fun run() {
            // An InterruptedException is caught and the loop continues, so only th_Exit turning
            // false ends it. Each pass reads once, posts message 0 and sleeps 2 ms.
            while (th_Exit) {
                try {
                    ThreadReadCard(0)
                    handler.sendEmptyMessage(0)
                    Thread.sleep(2)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
        }

    }


}
