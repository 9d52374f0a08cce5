/*
 * Shows an update prompt that cannot be dismissed by accident. On confirm, it starts UpdateService
 * with the UpdateInfo that ARouter injection took from the launching intent, then closes. As an
 * UpdateProgressListener it also handles a finished download in onSuccess. On Android 8.0 and
 * later it installs the APK only if the app may request package installs. Otherwise it keeps the
 * file in apkFile, shows a dialog that leads to the unknown-sources settings screen, and retries
 * the install in onActivityResult when that screen returns RESULT_OK.
 */
package com.raldalor.signin.update

import android.app.Activity
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.KeyEvent
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ToastUtils
import com.raldalor.baselib.ext.lastClickTime
import com.raldalor.baselib.ui.BaseActivity
import com.raldalor.signin.R
import com.raldalor.signin.model.SignViewModel
import com.raldalor.signin.update.service.UpdateProgressListener
import com.raldalor.signin.update.service.UpdateService
import com.raldalor.signin.utils.AppUtils
import com.ruffian.library.widget.RTextView
import java.io.File
import org.koin.androidx.viewmodel.ext.android.viewModel

class UpdateActivity : BaseActivity(), UpdateProgressListener {

    private var serviceConnection: ServiceConnection? = null

    companion object {
        /**
         * Request code for the settings screen; onActivityResult installs only when the returned
         * code matches it.
         */
        const val INSTALL_PERMISSION_CODE = 1000
    }

    // 由 UpdateActivity$$ARouter$$Autowired 注入
    @JvmField
    var updateInfo: UpdateInfo? = null

    private val mViewModel: SignViewModel by viewModel()
    override fun bindLayoutId(): Int  = R.layout.activity_update

    override fun initData() {
        // Together with the back-key handling in dispatchKeyEvent, this keeps the screen open
        // until one of its buttons is pressed.
        setFinishOnTouchOutside(false)

        // Each message from the view model hides the loading indicator and is shown as a long
        // toast.
        mViewModel.codeLiveData.observe(this, Observer {
            dismissLoading()
            ToastUtils.showLong(it)
        })
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Fills updateInfo from the intent's "updateInfo" Parcelable extra; it stays null when
        // that extra is missing, and a null is then passed on to the service as is.
        ARouter.getInstance().inject(this)
    }

    override fun initEvent() {
        super.initEvent()
        val determine1 = findViewById<RTextView>(R.id.determine1)
        determine1.setOnClickListener {
            // 忽略 800 毫秒内的重复点击
            val currentTimeMillis = System.currentTimeMillis()
            // Example: a click at 1000 ms stores 1000; one at 1500 ms (gap 500) is dropped, and
            // one at 1900 ms (gap 900) goes through. For a Checkable view the gap is not checked
            // at all.
            if (currentTimeMillis - determine1.lastClickTime > 800L || determine1 is Checkable) {
                determine1.lastClickTime = currentTimeMillis
                bindService()
                // The screen closes right after starting the service rather than waiting for it.
                finish()
            }
        }

        val close = findViewById<ImageView>(R.id.close)
        close.setOnClickListener {
            // 忽略 800 毫秒内的重复点击
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - close.lastClickTime > 800L || close is Checkable) {
                close.lastClickTime = currentTimeMillis
                finish()
            }
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        // Swallows every back-key event, both press and release, so back never reaches the default
        // handling that would finish the activity.
        if (event?.keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }

        return super.dispatchKeyEvent(event)
    }

    override fun onDestroy() {
        super.onDestroy()
        serviceConnection?.let {
            unbindService(it)
        }
    }

    /**
     * Starts UpdateService (no binding happens here) with the UpdateInfo nested two levels deep:
     * key "bundle" holds a Bundle whose "updateInfo" entry is the parcel.
     */
    private fun bindService(){
        val intent = Intent(this, UpdateService::class.java)
        val bundle = Bundle()
        bundle.putParcelable("updateInfo", updateInfo)
        intent.putExtra("bundle", bundle)
        startService(intent)
    }

    /**
     * Kept so onActivityResult can install the same file after the user grants install permission;
     * only set on API 26 and above.
     */
    var apkFile :File? = null
    override fun onSuccess(file: File) {
        // Android 8.0 (API 26) added the per-app install-unknown-apps permission; older versions
        // go straight to install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            apkFile = file
            if (packageManager.canRequestPackageInstalls()) {
                AppUtils.installApk(applicationContext, file)
            } else { // 显示提示对话框打开系统设置
                showInstallPermissionDialog()
            }
        } else {
            AppUtils.installApk(applicationContext, file)
        }
    }

    override fun onError(e: Throwable) {

    }

    override fun onCommence() {

    }

    override fun onCompleted() {

    }


    override fun progress(progress: Long, total: Long) {

    }

    fun showInstallPermissionDialog() {
        //对话框提醒开启
        val dialog = MaterialDialog(this).apply {
            // Overridden later by setCancelable(false), so back and outside taps cannot dismiss
            // this dialog; only its two buttons close it.
            cancelable(true)
            cornerRadius(8f)
            customView(R.layout.dialog_tips,
                noVerticalPadding = true
            )
            // Ties the dialog to this activity's lifecycle so it is dismissed when the activity is
            // destroyed.
            lifecycleOwner(this@UpdateActivity)
            maxWidth(R.dimen.dialog_width)
        }

        dialog.view.apply {
            findViewById<TextView>(R.id.title)?.text = "提示"
            findViewById<TextView>(R.id.content)?.text = "请允许安装未知来源应用权限，以便更好地为您服务"//内容
            findViewById<TextView>(R.id.cancel1)?.setOnClickListener{
                dialog.cancel()
            }

            findViewById<TextView>(R.id.determine)?.setOnClickListener{
                // Opens settings first, then cancels the dialog; the install itself waits for
                // onActivityResult.
                toInstallPermissionSettingIntent()
                dialog.cancel()
            }
        }
        dialog.setCancelable(false)
        dialog.show()

        // Clears the window background so only the custom layout's own shape shows.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

    }

    /**
     * 前往开启允许安装未知来源应用权限界面
     * Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
     */
    fun toInstallPermissionSettingIntent() {
        // The package: URI points the settings screen at this app's own entry instead of a list of
        // all apps.
        val packageUri: Uri = Uri.parse("package:$packageName")
        val intent =
            Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri)
        startActivityForResult(intent, INSTALL_PERMISSION_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // All three must hold: result OK, the matching request code, and a file saved by
        // onSuccess; otherwise nothing is installed.
        if (resultCode == Activity.RESULT_OK && requestCode == INSTALL_PERMISSION_CODE && apkFile != null) {
            AppUtils.installApk(applicationContext, apkFile!!)
        }
    }
}
