/*
 * Shows a dialog while a voice talk session with a vehicle device is opened and later closed.
 * initViews shows a progress dialog and logs in through LoginViewModel. The login observer then
 * either opens talk at once or, on a new balance server not at level 264, waits for the device's
 * NMSG_REG_ONLINE message through STNetDeviceCallback. Talk is opened and closed on the io
 * scheduler, with results handled on the main thread. isOpenTalkSuccess decides whether Stop or
 * Back only dismisses, or first closes talk and logs out, after which the logout observer closes
 * everything.
 */
package com.symetia.ceibaii.talk

import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.Button
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.symetia.ceibaii.R
import com.symetia.ceibaii.base.BaseDialogFragment
import com.symetia.ceibaii.biz.SdkMsgUtils
import com.symetia.ceibaii.dialog.FragmentProgressBarDialog
import com.symetia.ceibaii.entity.ConnectedCarInfoEntity
import com.symetia.ceibaii.login.viewmodel.LoginViewModel
import com.symetia.ceibaii.network.BalanceServer
import com.symetia.ceibaii.tab.utils.ServerVersionUtil
import com.symetia.ceibaii.utils.LogUtils
import com.symetia.ceibaii.utils.SharedPreferencesUtil
import com.symetia.ceibaii.utils.TalkUtils
import com.symetia.ceibaii.utils.ToastUtils
import com.symetia.netdevice.STNetDeviceCallback
import com.symetia.netdevice.devtype.STNetDevMsgType
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

class TalkDialogFragment() : BaseDialogFragment(), STNetDeviceCallback {
    constructor(entity: ConnectedCarInfoEntity) : this() {
        arguments = Bundle().apply { putSerializable(ENTITY, entity) }
    }

    // Kept in the arguments, so that the system can create the dialog again after a rotation.
    val entity: ConnectedCarInfoEntity
        get() = arguments!!.getSerializable(ENTITY) as ConnectedCarInfoEntity
    private var gifImageView: GifImageView? = null
    private var mPrepareDialog: FragmentProgressBarDialog? = null
    private var loginViewModel: LoginViewModel? = null
    private var balanceServer: BalanceServer? = null
    /**
     * Set only when openTalk returns 0, and until then Stop and Back dismiss without closing talk.
     */
    private var isOpenTalkSuccess = false
    /**
     * Holds only the close-talk subscription, since startTalk goes through addSubscription
     * instead.
     */
    private var mDisposable: Disposable? = null

    init {
        // Read once at construction, and login plus the message checks below all use this
        // snapshot.
        balanceServer = SharedPreferencesUtil.getInstance().balanceServer
    }

    override fun bindLayout(): Int {
        return R.layout.pop_window_intercom
    }

    override fun initViews(view: View?) {
        // Shown before login and dismissed when talk opens or fails, on timeout, or by the logout
        // observer.
        mPrepareDialog = FragmentProgressBarDialog.getInstance()
        mPrepareDialog?.show(activity!!.supportFragmentManager, "popTalkWindow")
        gifImageView = view?.findViewById(R.id.sound_imageview_gif)
        setGifDrawable()
        val stopLayout: Button?= view?.findViewById(R.id.btn_stop)
        stopLayout?.setOnClickListener {
            if (!isOpenTalkSuccess) {
                dismiss()
            } else {
                closeTalkTask()
            }
        }

        // Back is consumed in both states, so it never reaches the default dismissal, while
        // returning false lets other keys pass.
        val dialog = dialog
        // 拦截返回键
        dialog?.setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                //按返回键的时候做特殊的逻辑处理
                if (!isOpenTalkSuccess) {
                    dialog.dismiss()
                } else {
                    closeTalkTask()
                }
                return@OnKeyListener true
            }
            false
        })

        // The observers must be attached before login below, because login results only arrive
        // through them.
        initViewModel()

        entity.setPlayBackItem(4)

        //通话前先登录
        val balanceServer = this.balanceServer
        // The device callback is registered only for a new balance, the one path where the login
        // observer waits for the online message instead of starting talk.
        if (balanceServer != null && balanceServer.gtBalance.isNewBalance) {
            SdkMsgUtils.registerDevMsgCallback(this)
        }
        loginViewModel?.login(entity, this.balanceServer)
    }

    private fun setGifDrawable() {
        try {
            val gifDrawable = GifDrawable(activity!!.resources,R.drawable.sound_recording)
            gifImageView?.setImageDrawable(gifDrawable)
        } catch (e: IOException) {
            LogUtils.e(TAG, "GifDrawable err == " + e.message)
        }

    }

    private fun initViewModel() {
        // Scoped to this fragment, so the view model and its LiveData end with the dialog.
        loginViewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
        //退出通话观察者
        loginViewModel?.mLogoutLiveData?.observe(this, Observer<Int> {
            dismiss()
            gifImageView?.clearAnimation()
            mPrepareDialog?.dismiss()
        })
        //登录观察者，登录成功后开始通话
        loginViewModel?.mLoginDeviceLiveData?.observe(this, Observer<Int> {
            // A missing or old balance, or a level-264 server, opens talk directly, and otherwise
            // talk waits for deviceMsgCallback to report the device online.
            if (balanceServer!!.gtBalance == null || !balanceServer!!.gtBalance.isNewBalance
                || ServerVersionUtil.isVersion264()
            ) {
                startTalk()
            } else {
                dealConnectMsgServer()
            }
        })
    }

    private fun startTalk() {
        // openTalk runs on an io thread, and its result code is delivered to afterOpenTalk on the
        // main thread.
        addSubscription(Observable.fromCallable {
            TalkUtils.openTalk(
                baseActivity
            )
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                afterOpenTalk(it)
            })
    }

    private fun afterOpenTalk(errorCode: Int) {
        //关闭菊花
        mPrepareDialog?.dismiss()
        // 0 means the session is open, and any other code closes the dialog and shows the
        // connect-failure toast.
        if (errorCode == 0) {
            isOpenTalkSuccess = true
        } else {
            dismiss()
            ToastUtils.getInstance().showToast(
                context, context!!.resources.getString(R.string.talk_tip_connect_fail)
            )
        }
    }

    override fun onStart() {
        super.onStart()
        // The window takes 80% of the width and 45% of the height, so a 1080x1920 screen gives 864
        // by 864 pixels.
        val dm = resources.displayMetrics
        val h = dm.heightPixels * 0.45
        val w = dm.widthPixels * 0.8
        // 设置背景色的透明度
        val params = dialog?.window?.attributes
        params?.dimAmount = 0.5f
        params?.width = (w.toInt())
        params?.height = h.toInt()

        dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    private fun closeTalkTask() {
        mPrepareDialog?.dismiss()
        // The same progress dialog instance is shown again, under a new tag, as the spinner while
        // talk closes.
        mPrepareDialog?.show(activity!!.supportFragmentManager, "closeTalkTask")
        // Drops any earlier close subscription, so only the latest one goes on to trigger logout.
        dispose(mDisposable)
        mDisposable = Observable.fromCallable { TalkUtils.closeTalk() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Logout follows the close, and the mLogoutLiveData observer then dismisses this
                // dialog and the progress dialog.
                loginViewModel?.logout()
            }
    }

    override fun dealConnectMsgServerTimeOut() {
        mPrepareDialog?.dismiss()
        showToast("${entity.name} ${getString(R.string.back_tip_connect_fail)}")
        // Both the timeout and the success path unregister the callback, so a later online message
        // cannot start talk a second time.
        SdkMsgUtils.unregisterDevMsgCallback(this)
        super.dealConnectMsgServerTimeOut()
    }

    override fun dealConnectMsgServerSuccess() {
        SdkMsgUtils.unregisterDevMsgCallback(this)
        // Talk starts only here on the new-balance path, after the device has reported online.
        startTalk()
        super.dealConnectMsgServerSuccess()
    }

    override fun deviceMsgCallback(
        stNetDevMsgType: STNetDevMsgType?,
        data: ByteArray?,
        offset: Int,
        length: Int
    ) {
        LogUtils.d(TAG, "deviceMsgCallback stNetDevMsgType == $stNetDevMsgType")
        // Only NMSG_REG_ONLINE under a new balance counts as the device connecting; on a 2.6.4 server
        // talk has already started after login.
        if (balanceServer?.gtBalance!!.isNewBalance && !ServerVersionUtil.isVersion264()
            && stNetDevMsgType == STNetDevMsgType.NMSG_REG_ONLINE) {
            dealConnectMsgServerSuccess()
        }
    }

    companion object {
        private val TAG = TalkDialogFragment::class.java.simpleName
        private const val ENTITY = "entity"
    }
}
