/*
 * Base class for full-screen, non-cancelable dialog fragments hosted by a BaseActivity.
 * onCreateDialog inflates the subclass layout from bindLayout, binds it with ButterKnife and calls
 * initViews; dismiss later releases that binding and every subscription added through
 * addSubscription. A separate 60-second timer started by dealConnectMsgServer is cancelled by
 * either the success or the timeout callback.
 */
package com.symetia.ceibaii.base

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.StyleRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import butterknife.ButterKnife
import butterknife.Unbinder

import com.symetia.ceibaii.R
import com.symetia.ceibaii.utils.LogUtils
import com.symetia.ceibaii.utils.ScreenUtil
import com.symetia.ceibaii.utils.ToastUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus

abstract class BaseDialogFragment : DialogFragment(),
    IBaseDialog {

    lateinit var baseActivity :  BaseActivity
    private val compositeDisposable = CompositeDisposable()
    private var unBinder: Unbinder? = null
    protected lateinit var  mContextView: View
    @StyleRes
    var dialogStyleId: Int = R.style.dialog
    private var mConnectMsgServerTimeoutDisposable: Disposable? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException if the host is not a BaseActivity; onStart relies on
        // this field.
        baseActivity = context as BaseActivity
    }

    fun addSubscription(subscription: Disposable?) {
        subscription?.also { compositeDisposable.add(it) }
    }

    private fun disposeAll() {
        compositeDisposable.clear()
    }

   override fun onStart() {
        super.onStart()
        // Stretches the window to fill the screen on every start, once the dialog window exists.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        baseActivity.setNavigationBarState(dialog?.window)

    }

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            val fragmentTransaction: FragmentTransaction = manager.beginTransaction()
            // Removes this fragment in its own transaction before showing it again; any exception
            // is only logged by its message and never rethrown.
            fragmentTransaction.remove(this).commit()
            super.show(manager, tag)
        } catch (e: Exception) {
            e.message?.let { LogUtils.e("show", it) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 调用修改密度方法
        if (activity?.application != null) {
            ScreenUtil.setCustomDensityByShortEdge(activity as Activity, activity?.application!!)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Uses dialogStyleId, so a subclass must change it before the dialog is created; a null
        // context leaves dialog null and the closing !! throws.
        val dialog = context?.let { Dialog(it, dialogStyleId) }
        mContextView = LayoutInflater.from(context).inflate(bindLayout(), null)
        // Views are bound before initViews runs, so subclasses can use their bound fields there;
        // the binder is released in dismiss.
        unBinder = ButterKnife.bind(this, mContextView)
        dialog?.setContentView(mContextView)
        // Neither the back key nor an outside touch closes the dialog.
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)

        initViews(mContextView)

        return dialog!!
    }

    override fun dismiss() {
        // The state-loss variant lets dismiss run after the host has saved its state; the cleanup
        // below runs only when this override is called.
        super.dismissAllowingStateLoss()
        //删除CompositeDisposable
        disposeAll()
        unBinder?.unbind()
    }

    fun showToast(toastStr: String) {
        context?.also {
            ToastUtils.getInstance().showToast(it, toastStr)
        }
    }

    inline fun <reified T> Activity.startActivity(bundle: Bundle) {
        val target = T::class.java
        // The Intent is built from the fragment's context, not from the receiver Activity.
        val intent = Intent(context,target)
        intent.putExtras(bundle)
        this.startActivity(intent)
    }

    inline fun <reified T> Activity.startActivity() {
        val target = T::class.java
        this.startActivity(Intent(context,target))
    }

    fun registerEventBus() {
        // The check lets callers register more than once without EventBus rejecting a duplicate
        // subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    fun unRegisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    open fun dispose(disposable: Disposable?) {
        if (disposable != null && !disposable.isDisposed) {
            disposable.dispose()
        }
    }

    override fun dealConnectMsgServerSuccess() {
        dispose(mConnectMsgServerTimeoutDisposable)
    }

    override fun dealConnectMsgServerTimeOut() {
        dispose(mConnectMsgServerTimeoutDisposable)
    }

    open fun dealConnectMsgServer() {
        dispose(mConnectMsgServerTimeoutDisposable)
        // Any earlier timer is cancelled first, so only one 60-second countdown is pending; it
        // fires on the main thread unless a success or timeout callback disposes it.
        mConnectMsgServerTimeoutDisposable = Observable.timer(60000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .subscribe {
                dealConnectMsgServerTimeOut()
            }
    }
}
