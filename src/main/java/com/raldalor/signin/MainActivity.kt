/*
 * Runs the app's main screen: it reads the installed version name and asks SignViewModel to check
 * for an update, then shows an update dialog whenever updateLiveData emits. Confirming that dialog
 * starts UpdateService with the UpdateInfo. A later "new_version_downloaded" event on LiveEventBus
 * carries a success flag and the APK file, which is installed at once below Android 8.0. From 8.0
 * on it is installed only after the unknown-apps permission is granted, possibly through the
 * settings screen and onActivityResult, with apkFile holding the file between those steps.
 */
package com.raldalor.signin

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.blankj.utilcode.util.ToastUtils
import com.raldalor.baselib.app.AppContext
import com.raldalor.baselib.ext.singleClick
import com.raldalor.baselib.ui.BaseActivity
import com.raldalor.signin.model.SignViewModel
import com.raldalor.signin.update.UpdateActivity
import com.raldalor.signin.update.UpdateInfo
import com.raldalor.signin.update.service.UpdateService
import com.raldalor.signin.utils.AppUtils
import com.raldalor.signin.utils.ArouterUtils
import com.raldalor.signin.utils.SpUserHelper
import com.jeremyliao.liveeventbus.LiveEventBus
import com.valbetor.route.ModuleApp

import java.io.File

import org.koin.androidx.viewmodel.ext.android.viewModel

class MainActivity : BaseActivity() {

    override fun bindLayoutId(): Int = R.layout.activity_main

    /**
     * Obtained through Koin's viewModel() delegate, so the instance is resolved on first access
     * and scoped to this activity.
     */
    private val mViewModel: SignViewModel by viewModel()

    override fun initView(savedInstanceState: Bundle?) {
        // The version name comes from this app's own package info, and the update result arrives
        // later on updateLiveData, which initEvent observes.
        val versionName = AppContext.packageManager.getPackageInfo(AppContext.packageName, 0).versionName
        Log.e("版本号",versionName)
        mViewModel.checkUpdate(versionName)

    }

    override fun initEvent() {
        findViewById<AppCompatTextView>(R.id.btnSign).singleClick(800) {
            ArouterUtils.jumpToSignList()
        }
        findViewById<AppCompatTextView>(R.id.btnSigned).singleClick(800) {
            ArouterUtils.jumpToSignList(true)
        }
        findViewById<ImageView>(R.id.loginOut).singleClick(800) {
            showSureEndDialog()
        }
        // Touching mSureDialog here builds the lazy dialog, so its buttons are wired once before
        // showSureEndDialog ever shows that same instance.
        mSureDialog.findViewById<AppCompatTextView>(R.id.cancel).singleClick(800) {
            mSureDialog.dismiss()
        }
        mSureDialog.findViewById<AppCompatTextView>(R.id.sure).singleClick(800) {
            mSureDialog.dismiss()
            showLoading()
            //删除本地登陆信息
            SpUserHelper.account = ""
            // Account and token are both reset to empty strings before navigating to the login
            // module and ending the process.
            SpUserHelper.token = ""
            jumpTo(ModuleApp.LOGIN)
            System.exit(0)
            finish()
        }
        // Each emission builds a fresh dialog, and the lifecycle-aware observer delivers values
        // only while this activity is active.
        mViewModel.updateLiveData.observe(this, Observer {
            showUpdateDialog(it)
        })

        /**
         * 安装应用的流程
         */
        LiveEventBus.get("new_version_downloaded", Pair::class.java)
            .observe(this, Observer {

                // The Pair is read as (Boolean, File?), and any cast that fails on a differently
                // typed payload is caught and printed here.
                try {
                    if (it == null) return@Observer
                    val result = it.first as Boolean
                    val apkFile = it.second as File?
                    if (result) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // The file is stored before the permission check so that
                            // onActivityResult can still install it after the user grants
                            // permission in settings.
                            this.apkFile = apkFile
                            //兼容Android 8.0
                            if (packageManager.canRequestPackageInstalls()) {
                                if (apkFile != null) {
                                    AppUtils.installApk(applicationContext, apkFile)
                                }
                            } else {
                                showInstallPermissionDialog()
                            }
                        } else {
                            // Below API 26 there is no per-app install permission to check, so the
                            // APK is installed immediately.
                            if (apkFile != null) {
                                AppUtils.installApk(applicationContext, apkFile)
                            }
                        }
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            })
    }

    private val mSureDialog: MaterialDialog by lazy {
        MaterialDialog(this).cancelable(true)
            .cornerRadius(16f)
            .customView(
                R.layout.dialog_sign,
                noVerticalPadding = true
            ).lifecycleOwner(this)
    }
    /**
     * Looked up inside the shared logout dialog, so showSureEndDialog can set its text each time
     * the dialog is shown.
     */
    private val mTipContent: AppCompatTextView by lazy {
        mSureDialog.findViewById<AppCompatTextView>(R.id.tips)
    }

    fun showSureEndDialog() {
        mTipContent.text = "是否确认退出登录？"
        mSureDialog.show()
    }


    /**
     * Time of the last back press, starting at 0, so the first press always takes the toast
     * branch. For example, presses at 10000 and 11500 ms differ by 1500 and exit, while a second
     * press at 12500 differs by 2500, resets the time and shows the toast again.
     */
    var mExitTime: Long = 0

    override fun onBackPressed() {

        if (System.currentTimeMillis() - mExitTime < 2000) {
            super.onBackPressed()
        } else {
            mExitTime = System.currentTimeMillis()
            ToastUtils.showLong("再按一次退出应用")
        }
    }

    /**
     * 显示升级弹框
     */
    private fun showUpdateDialog(updateInfo: UpdateInfo) {

        // Not cancelable, so the user has to pick a button, and the width is capped by
        // dialog_width.
        val dialog =
            MaterialDialog(this).cancelable(false)
                .cornerRadius(8f)
                .customView(
                    R.layout.dialog_tips
                ).lifecycleOwner(this).maxWidth(R.dimen.dialog_width)
        dialog.findViewById<TextView>(R.id.title)?.text = "温馨提示"
        dialog.findViewById<TextView>(R.id.content)?.text =
            updateInfo.AppUpdateInfo

        dialog.findViewById<TextView>(R.id.cancel1)?.singleClick(800) {
            Log.e("点击","点击取消")
            dialog.dismiss()
        }

        dialog.findViewById<TextView>(R.id.determine)?.singleClick(800) {
            Log.e("点击","点击确定")
            // The UpdateInfo is nested in a Bundle under "updateInfo", and that bundle is stored
            // in the intent under "bundle".
            val intent = Intent(this, UpdateService::class.java)
            val bundle = Bundle()
            bundle.putParcelable("updateInfo", updateInfo)
            intent.putExtra("bundle", bundle)
            startService(intent)
            dialog.dismiss()
        }

        dialog.show()
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * 显示为获得安装应用权限对话框
     */
    fun showInstallPermissionDialog() {

        // Reuses the dialog_tips layout with the same title, content, cancel1 and determine views
        // as the update dialog.
        val dialog = MaterialDialog(this).cancelable(true)
            .cornerRadius(8f)
            .customView(
                R.layout.dialog_tips,
                noVerticalPadding = true
            ).lifecycleOwner(this).maxWidth(R.dimen.dialog_width)
        dialog.view.findViewById<TextView>(R.id.title)?.text = "提示"
        dialog.view.findViewById<TextView>(R.id.content)
            ?.text = "请允许安装未知应用权限，以便更好地为您服务"

        dialog.view.findViewById<TextView>(R.id.cancel1)?.setOnClickListener {
            dialog.cancel()
        }

        // Install resumes in onActivityResult only if the settings screen returns RESULT_OK.
        dialog.view.findViewById<TextView>(R.id.determine)?.setOnClickListener {
            toInstallPermissionSettingIntent()
            dialog.cancel()
        }

        // This overrides the cancelable(true) set above, so the dialog can be closed only through
        // its two buttons.
        dialog.setCancelable(false)
        dialog.show()
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

    }

    /**
     * The most recently downloaded APK on Android 8.0 and later. It stays null until a successful
     * download event arrives and is read again in onActivityResult.
     */
    var apkFile: File? = null
    /**
     * 编写一个权限请求的Intent,引导用户打开安装权限设置
     */
    fun toInstallPermissionSettingIntent() {
        // The "package:" URI opens the unknown-sources setting for this app only.
        val packageURI = Uri.parse("package:" + packageName)
        val intent = Intent(
            Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
            packageURI
        )
        // The result is handled in onActivityResult under this request code.
        startActivityForResult(intent, UpdateActivity.INSTALL_PERMISSION_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result leaves the downloaded file uninstalled.
        if (Activity.RESULT_OK == resultCode && requestCode == UpdateActivity.INSTALL_PERMISSION_CODE) {
            if (apkFile != null) {
                AppUtils.installApk(applicationContext, apkFile!!)
            }
        }
    }

}
