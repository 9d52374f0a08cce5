/*
 * Base activity that runs a fixed setup sequence in onCreate, offers a lazily built loading dialog
 * and debounced click handling, and tracks network availability for the activity's lifetime.
 * Subclasses supply the layout id and setup hooks, and override checkState to react to
 * connectivity changes. Coroutines launched from this scope run on the main dispatcher and are
 * cancelled in onDestroy, where the network callback is also unregistered.
 */
package com.raldalor.baselib.ui

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.ToastUtils
import com.raldalor.baselib.R
import com.raldalor.baselib.ext.singleClick
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

abstract class BaseActivity : AppCompatActivity(),IBaseView, CoroutineScope by MainScope() {

    var mRootView: View? = null
    var mActivity: Activity? = null

    /**
     * The isShowing check reads dialog, which builds it on first access even if it was never
     * shown.
     */
    open fun dismissLoading() {
        if (dialog.isShowing){
            dialog.dismiss()
        }
    }

    /**
     * Wires the given button to close this activity through the singleClick extension.
     */
    fun processTitleBar(btn: ImageView) {
        btn.singleClick {
            finish()
        }
    }

    open fun showLoading() {
        dialog.show()
    }

    /**
     * Hooks run in a fixed order: extras, content view, views, events, data, then view-model
     * observers, so each step can rely on the earlier ones. The network callback is registered
     * last, so checkState cannot fire before setup is done.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        mActivity = this
        super.onCreate(savedInstanceState)
        // Light mode means dark status bar icons; applied for every subclass.
        BarUtils.setStatusBarLightMode(this, true)
        if (needTransparentStatus()) transparentStatusBar()
        initBundle(intent.extras)
        setContentView()
        initView(savedInstanceState)
        initEvent()
        initData()
        initViewModelAction()
        registerNetWork()
    }

    /**
     * Skipped when bindLayoutId() is 0 or negative, so a subclass can set its content another way;
     * otherwise the inflated root is kept in mRootView.
     */
    override fun setContentView() {
        if (bindLayoutId() <= 0) return

        mRootView = LayoutInflater.from(this).inflate(bindLayoutId(), null)
        setContentView(mRootView)
    }

    fun showToast(hint: String) {
        ToastUtils.showLong(hint)
    }

    /**
     * Built on first use and bound to this activity's lifecycle through lifecycleOwner; cancelable
     * lets the user close it with back or an outside touch.
     */
    protected val dialog by lazy {
        MaterialDialog(this)
            .cancelable(true)
            .cornerRadius(8f)
            .customView(viewRes = R.layout.dialog_loading, noVerticalPadding = true)
            .lifecycleOwner(this)
            .maxWidth(R.dimen.dialog_width)
    }


    /**
     * Sends clicks on all given views through one global debounce to onDebouncingClick and adds a
     * press scale effect.
     */
    open fun applyDebouncingClickListener(vararg views: View) {
        ClickUtils.applyGlobalDebouncing(views, mClickListener)
        ClickUtils.applyPressedViewScale(*views)
    }

    private val mClickListener = View.OnClickListener { view ->
        onDebouncingClick(view)
    }

    /**
     * Lazy because getSystemService fails during construction, before the activity is attached to
     * a base context.
     */
    private val manager: ConnectivityManager by lazy {
        getSystemService(
            Context.CONNECTIVITY_SERVICE
        ) as ConnectivityManager
    }
    private val request: NetworkRequest by lazy { NetworkRequest.Builder().build() }

    private fun registerNetWork() {
        manager.registerNetworkCallback(request, netStateCallback)
    }

    /**
     * Counts networks currently reported available; several can be up at once, so one onLost must
     * not mean offline. Example: two onAvailable then one onLost leaves 1, giving
     * checkState(true).
     */
    internal var availableCount = 0
    /**
     * Lazy gives one instance, which must be the same object passed to register and unregister.
     */
    private val netStateCallback: ConnectivityManager.NetworkCallback by lazy {
        object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                super.onAvailable(network)
                availableCount++
                checkState(availableCount > 0)
            }

            override fun onLost(network: Network) {
                super.onLost(network)
                availableCount--
                checkState(availableCount > 0)
            }
        }
    }

    /**
     * Called from the network callback, which the platform runs off the main thread, so overrides
     * that touch views need to switch to the main thread.
     */
    open fun checkState(isConnect: Boolean) {

    }

    /**
     * Clears the root view reference, cancels MainScope coroutines, and unregisters the callback
     * so it stops reporting to a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        mRootView = null
        cancel()
        manager.unregisterNetworkCallback(netStateCallback)
    }

    /**
     * 动态添加fragment
     */
    protected fun <T : Fragment> initFragment(
        @IdRes target: Int,
        fragment: T, tag: String? = null, extras: Bundle? = null
    ): T {
        // A null extras leaves the fragment with null arguments; arguments are set before the
        // commit so the fragment can read them when created.
        fragment.arguments = extras
        // Replaces whatever is in target; commitAllowingStateLoss does not throw after state is
        // saved, but the change can be lost if state is restored.
        if (tag != null) supportFragmentManager.beginTransaction()
            .replace(target, fragment, tag)
            .commitAllowingStateLoss()
        else supportFragmentManager.beginTransaction()
            .replace(target, fragment)
            .commitAllowingStateLoss()

        return fragment
    }

    open fun initViewModelAction() {
    }

    /**
     * Lays content out under the status and navigation bars, makes both transparent and hides any
     * action bar; onCreate calls it before the content view is set, only when
     * needTransparentStatus() is true.
     */
    open fun transparentStatusBar() {
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.navigationBarColor = Color.TRANSPARENT
        window.statusBarColor = Color.TRANSPARENT
        supportActionBar?.hide()
    }

    protected open fun needTransparentStatus(): Boolean {
        return false
    }
}
