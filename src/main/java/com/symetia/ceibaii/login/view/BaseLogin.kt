/*
 * Abstract activity that runs a login sequence. It fetches balance-server settings over HTTP,
 * retrying over HTTPS when the reply has what == 1, applies and stores them off the main thread,
 * then requests an authentication key. If that request asks for a second factor, TwoFactorDialog
 * collects a code, and ServerUtils.twoFactor checks it; success leads to the loginServer hook.
 * Results arrive as main-thread EventBus events. A 20-second timer, started with the progress
 * view, posts a timeout unless success or error handling disposes it first.
 */
package com.symetia.ceibaii.login.view

import android.util.Log
import com.google.gson.Gson
import com.symetia.baselibary.utils.LogManager
import com.symetia.ceibaii.R
import com.symetia.ceibaii.base.BaseActivity
import com.symetia.ceibaii.biz.LoginBizImpl
import com.symetia.ceibaii.biz.NetBizImpl
import com.symetia.ceibaii.common.ErrorCode
import com.symetia.ceibaii.entity.HttpMsg
import com.symetia.ceibaii.entity.LoginUserEntity
import com.symetia.ceibaii.entity.MsgEvent
import com.symetia.ceibaii.listener.TwoFactoryListener
import com.symetia.ceibaii.login.utils.LoginUtils
import com.symetia.ceibaii.network.BalanceServer
import com.symetia.ceibaii.network.PowerUtils
import com.symetia.ceibaii.network.ServerUtils
import com.symetia.ceibaii.tab.utils.ServerVersionUtil
import com.symetia.ceibaii.tab.view.MainActivity
import com.symetia.ceibaii.utils.EncryptUtils
import com.symetia.ceibaii.utils.LogUtils
import com.symetia.ceibaii.utils.SharedPreferencesUtil
import com.symetia.ceibaii.utils.ToastUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

abstract class BaseLogin : BaseActivity(), TwoFactoryListener, TwoFactorDialog.AuthenticationListener {

    /**
     * Kept so onStop and certificationFailed can dismiss the dialog; it stays null until
     * showTwoFactoryDialog runs.
     */
    protected var twoFactoryDialog: TwoFactorDialog? = null

    /**
     * Assigned in setBalanceAndGetKey, so reading it before a balance-server reply arrives throws
     * UninitializedPropertyAccessException.
     */
    lateinit var curLoginUserEntity: LoginUserEntity

    private val mLoginUtils = LoginUtils()

    private val mGson = Gson()

    /**
     * Held so loginSuccess, dealStatusOfError or a new dealTimeOut call can cancel the pending
     * timeout.
     */
    private var mDealLoginTimeOutDisposable: Disposable? = null
    /**
     * Gate for dealLoginStatus: 0 lets the next error through, and anything above 0 ignores errors
     * until loginBalanceServerAndGetKey resets it.
     */
    private var mLoginCount = 0
    /**
     * Entry point at login start; each call restarts the 20-second window.
     */
    protected fun showLoginDialogEvent() {
        LogUtils.d(TAG, "showLoginDialog")
        showProgressView()
        dealTimeOut()
    }

    // Posts a login timeout event if the login has not finished within 20 seconds.
    protected fun dealTimeOut() {
        // Disposing the old timer first means repeated calls restart the window instead of
        // stacking several timeout events.
        dispose(mDealLoginTimeOutDisposable)
        // Observable.timer runs on RxJava's computation scheduler by default, so the timeout event
        // is posted from a background thread.
        mDealLoginTimeOutDisposable = Observable.timer(20000, TimeUnit.MILLISECONDS).subscribe {
            eventBusPost(MsgEvent.LoginTimeOutEvent())
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun hideLoginDialogEvent(dialog: MsgEvent.HideLoginDialog) {
        hideProgressView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loginSuccess(success: MsgEvent.LoginSuccess) {
        mLoginUtils.onLoginCompleted()
        toMainActivity()
        // Cancelling the timer here keeps a timeout event from firing after a successful login.
        dispose(mDealLoginTimeOutDisposable)
        hideProgressView()
    }

    private fun toMainActivity() {
        LogUtils.d(TAG, "toMainActivity")
        SharedPreferencesUtil.getInstance().loginAuto(true)
        startActivity(MainActivity::class.java, true)
    }

    override fun onStop() {
        super.onStop()
        // A later two-factor prompt creates a fresh instance through showTwoFactoryDialog.
        twoFactoryDialog?.dismiss()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dealLoginStatus(status: MsgEvent.DealLoginStatus) {
        LogUtils.d(TAG, "dealLoginStatus = ${status.errorCode}")
        // Only the first DealLoginStatus of an attempt is handled; duplicates, for example a -1
        // posted by more than one failure path, are dropped.
        if (mLoginCount > 0) {
            return
        }
        mLoginCount++
        addSubscription(Observable.fromCallable {
            NetBizImpl.getInstance().unInit()
        }.subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                dealStatusOfError(status)
            }, { e: Throwable ->
                LogUtils.e("dealLoginStatus", "dealLoginStatus err = ${e.localizedMessage}")
            }))
    }

    /**
     * Open so subclasses can extend error handling. The toast text comes from ErrorCode.parseCode,
     * which is used as a string resource id, so the -1 codes posted by this class go through it
     * too.
     */
    open fun dealStatusOfError(status: MsgEvent.DealLoginStatus) {
        LogUtils.d(TAG, "dealStatusOfError errorCode = ${status.errorCode}")
        eventBusPost(MsgEvent.LoginStatus())
        eventBusPost(MsgEvent.UnRegisterIOListener())
        NetBizImpl.getInstance().recycle()
        showToast(getString(ErrorCode.parseCode(status.errorCode)))
        dispose(mDealLoginTimeOutDisposable)
    }

    open fun setBalanceServer(httpMsg: HttpMsg) {
        val msg = httpMsg.msg
        Log.i(TAG,"setBalanceServer: $msg")

        // Malformed JSON throws here; inside setBalanceAndGetKey's fromCallable that reaches the
        // onError branch, which posts DealLoginStatus(-1).
        val server: BalanceServer = mGson.fromJson(msg, BalanceServer::class.java)
        ServerVersionUtil.setVersionType(server.version)
        // Media TLS follows msg.isUseHttps, and platform TLS follows clientGate.isUseHttps.
        setEncrypt(server.msg.isUseHttps, server.clientGate.isUseHttps)

        setAlarmUrl(server)
        // Stored only after the TLS flags and alarm URL are applied, so an exception above leaves
        // nothing persisted.
        SharedPreferencesUtil.getInstance().putBalanceServer(server)
    }

    open fun setAlarmUrl(balanceServer: BalanceServer) {
        val addrData = balanceServer.addrData
        // Inverted flag: gt.isUseHttps = true gives setUseHttp(false).
        LoginBizImpl.getInstance().setUseHttp(!balanceServer.gt.isUseHttps)
        ServerUtils.getInstance().setAlarmUrl(addrData.baseUrl())
    }

    open fun loginBalanceServerAndGetKey(loginUserEntity: LoginUserEntity, balanceIp: String, port: String) {
        LogUtils.d(TAG, "getBalanceServer count = $mLoginCount")
        // Reset so this attempt's first error is handled even if an earlier attempt already used
        // up the gate.
        mLoginCount = 0
        loginBalanceServerByHttp(loginUserEntity, balanceIp, port)
    }
    private fun loginBalanceServerByHttp(loginUserEntity: LoginUserEntity, balanceIp: String, port: String) {
        ServerUtils.getInstance().getBalanceServerByHttp(balanceIp,port) {
            // what == 1 marks failure. HTTP failure retries over HTTPS with the same ip and port;
            // failure there ends the attempt with DealLoginStatus(-1).
            if (it.what == 1) {
                loginBalanceServerByHttps(loginUserEntity, balanceIp, port)
            } else {
                setBalanceAndGetKey(it, loginUserEntity)
            }
        }
    }

    private fun setBalanceAndGetKey(httpMsg: HttpMsg, loginUserEntity: LoginUserEntity) {
        // Set before parsing so loginServer overrides can read the entity.
        curLoginUserEntity = loginUserEntity
        try {
            // setBalanceServer runs off the main thread; the key request starts on the main thread
            // once it completes.
            addSubscription(Observable.fromCallable {
                setBalanceServer(httpMsg)
            }.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    mPowerUtils.getAuthenticationKey(loginUserEntity, object : PowerUtils.CallBackListener{
                        // The progress view is hidden while the user types the code;
                        // certificationSuccess shows it again.
                        override fun twoFactor() {
                            hideProgressView()
                            showTwoFactoryDialog()
                        }

                        override fun onSuccess() {
                            loginServer()
                        }
                    })
                }, { e: Throwable ->
                    LogManager.e(TAG, "setBalanceServer err == ${e.localizedMessage}")
                    eventBusPost(MsgEvent.DealLoginStatus(-1))
                }))
        } catch (e: Exception) {
            eventBusPost(MsgEvent.DealLoginStatus(-1))
            LogManager.e(TAG, "setBalanceAndGetKey err == ${e.localizedMessage}")
        }
    }

    private fun loginBalanceServerByHttps(loginUserEntity: LoginUserEntity, balanceIp: String, port: String) {
        ServerUtils.getInstance().getBalanceServerByHttps(balanceIp,port) {
            if (it.what == 1) {
                eventBusPost(MsgEvent.DealLoginStatus(-1))
            } else {
                setBalanceAndGetKey(it, loginUserEntity)
            }
        }
    }

    /**
     * Empty hook for subclasses. It is reached after a key request succeeds without a second
     * factor, or after certificationSuccess.
     */
    open fun loginServer() {

    }

    private fun setEncrypt(isOpenMedia: Boolean, isOpenPlatformTls: Boolean) {
        EncryptUtils.setMediaTlsEncrypt(isOpenMedia)
        EncryptUtils.setPlatformTlsEncrypt(isOpenPlatformTls)
    }

    internal fun showTwoFactoryDialog() {
        // A new dialog each time; the previous reference is overwritten.
        twoFactoryDialog = TwoFactorDialog.getInstance()
        twoFactoryDialog?.authenticationListener = this
        twoFactoryDialog?.show(supportFragmentManager, TAG)
    }

    /**
     * Passes this as the listener so the server result comes back to certificationSuccess or
     * certificationFailed. backPrevious is not implemented here, so concrete subclasses supply it.
     */
    override fun authenticationCode(code: String) {
        twoFactory(code, this)
    }

    override fun certificationSuccess() {
        mPowerUtils.uploadLoginLogAndGetPower()
        showProgressView()
        loginServer()
    }

    override fun certificationFailed() {
        // The dialog is closed on failure, so the code cannot be re-entered in it.
        twoFactoryDialog?.dismiss()
        ToastUtils.getInstance().showToast(
            baseContext,
            baseContext.getString(R.string.verification_code_error_tip)
        )
    }

    private fun twoFactory(authenticationCode: String, twoFactoryListener: TwoFactoryListener) {
        ServerUtils.getInstance().twoFactor(authenticationCode) {
            if (it.what == 1) {
                twoFactoryListener.certificationFailed()
            } else {
                // Example: {"errorcode":200} calls certificationSuccess, while {"errorcode":401}
                // or a reply without errorcode calls certificationFailed.
                val json = JSONObject(it.msg)
                if (!json.has("errorcode")) {
                    twoFactoryListener.certificationFailed()
                    return@twoFactor
                }
                val i = json.getInt("errorcode")
                if (CERTIFICATION_SUCCESS == i) {
                    twoFactoryListener.certificationSuccess()
                } else {
                    twoFactoryListener.certificationFailed()
                }
            }
        }
    }

    companion object {
        val TAG = BaseLogin::class.java.simpleName
         /**
          * The only errorcode twoFactory treats as a passed check.
          */
         internal const val CERTIFICATION_SUCCESS = 200
    }
}
