/*
 * Keeps one shared Toast that makeText builds and show later displays, so setGravity, setText and
 * show act on whichever toast was built last. Right after each toast is created, reflection swaps
 * its internal handler for one that catches WindowManager.BadTokenException during dispatch and
 * reports it to an optional listener. When the app's notifications are disabled, show takes a path
 * that replaces Toast's static service with a dynamic proxy, and the proxy rewrites the first
 * argument of enqueue calls to "android". Reflection failures are only logged, so the toast is
 * still shown even if the hook was not installed.
 */
package com.symetia.ceibaii.toast.utils

import android.content.Context
import android.os.Handler
import android.os.Message
import android.view.WindowManager
import android.widget.Toast

import androidx.core.app.NotificationManagerCompat

import com.symetia.ceibaii.utils.LogUtils

import java.lang.reflect.Field
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy

object SafeToast {

    /**
     * These are resolved once in init and stay null if the lookup fails; in that case hook throws
     * inside its own try and only logs.
     */
    private var sField_TN: Field? = null
    private var sField_TN_Handler: Field? = null

    /**
     * Each makeText replaces this toast, so show displays nothing before the first makeText.
     */
    private var baseToast: Toast? = null

    init {
        try {
            sField_TN = Toast::class.java.getDeclaredField("mTN")
            sField_TN?.isAccessible = true
            // mHandler is looked up on the declared type of mTN, so it can only be found after mTN
            // has been resolved.
            sField_TN_Handler = sField_TN?.type?.getDeclaredField("mHandler")
            sField_TN_Handler?.isAccessible = true
        } catch (e: Exception) {
            LogUtils.e("init", e.localizedMessage)
        }
    }

    @JvmOverloads
    fun makeText(
        context: Context, message: CharSequence, duration: Int,
        badTokenListener: BadTokenListener? = null
    ) = apply {
        baseToast = Toast.makeText(context.applicationContext, message, duration)
        // The hook is installed before any show, so the replacement handler is already in place
        // for the first message.
        hook(baseToast!!, badTokenListener)
        setDuration(duration)
        setText(message)
    }

    @JvmOverloads
    fun makeText(
        context: Context, resId: Int, duration: Int,
        badTokenListener: BadTokenListener? = null
    ) = apply {
        baseToast = Toast.makeText(context.applicationContext, resId, duration)
        hook(baseToast!!, badTokenListener)
        setDuration(duration)
        setText(resId)
    }

    /**
     * The context is used only for the notification check. If notifications are allowed, the toast
     * is shown directly; otherwise it goes through the proxied service.
     */
    fun show(context: Context) {
        if (isNotificationEnabled(context)) {
            baseToast?.show()
        } else {
            showSystemToast(baseToast)
        }
    }

    private fun setDuration(duration: Int) {
        baseToast?.duration = duration
    }

    fun setGravity(gravity: Int, xOffset: Int, yOffset: Int) {
        baseToast?.setGravity(gravity, xOffset, yOffset)
    }

    private fun setText(resId: Int) {
        baseToast?.setText(resId)
    }

    fun setText(s: CharSequence) {
        baseToast?.setText(s)
    }

    /**
     * hook系统Toast的handler
     * @param toast 要hook的toast
     */
    private fun hook(toast: Toast, badTokenListener: BadTokenListener?) {
        try {
            val mTN = sField_TN?.get(toast)
            // If the handler could not be read, this cast throws. The catch below then leaves the
            // toast with its original handler.
            val mHandler = sField_TN_Handler?.get(mTN) as Handler
            sField_TN_Handler?.set(mTN, SafeHandler(toast, mHandler, badTokenListener))
        } catch (e: Throwable) {
            LogUtils.e("hook", e.localizedMessage)
        }
    }

    /**
     * The no-argument Handler constructor binds to the calling thread's Looper. Every message is
     * forwarded to the original handler, so the only change is the catch around dispatch.
     */
    private class SafeHandler(
        private val mToast: Toast?,
        private val mOriginImpl: Handler,
        private val mBadTokenListener: BadTokenListener?
    ) : Handler() {

        override fun handleMessage(msg: Message) {
            mOriginImpl.handleMessage(msg)
        }

        /**
         * super.dispatchMessage ends in handleMessage, which calls the original handler, so a
         * BadTokenException from showing the window surfaces here. It is printed and passed to the
         * listener instead of propagating.
         */
        override fun dispatchMessage(msg: Message) {
            try {
                super.dispatchMessage(msg)
            } catch (e: WindowManager.BadTokenException) {
                e.printStackTrace()
                mToast?.let {
                    mBadTokenListener?.onBadTokenCaught(it)
                }
            }
        }
    }


    /**
     * This holds the real service captured on first use. A non-null value means the proxy is
     * already installed, so later calls go straight to show.
     */
    private var iNotificationManagerObj: Any? = null

    /**
     * 通知被关闭时，代理系统通知服务并以 "android" 包名入队，使toast仍能显示
     */
    private fun showSystemToast(toast: Toast?) {
        try {
            val getServiceMethod: Method = Toast::class.java.getDeclaredMethod("getService")
            getServiceMethod.isAccessible = true
            // Nothing here restores the original sService, so the proxy stays installed once it
            // has been set.
            if (iNotificationManagerObj == null) {
                iNotificationManagerObj = getServiceMethod.invoke(null)
                val iNotificationManagerCls =
                    Class.forName("android.app.INotificationManager")
                val proxy =
                    Proxy.newProxyInstance(
                        toast?.javaClass?.classLoader,
                        arrayOf(iNotificationManagerCls),
                        object : InvocationHandler {
                            @Throws(Throwable::class)
                            override fun invoke(
                                proxy: Any?,
                                method: Method,
                                args: Array<Any?>?
                            ): Any? {
                                // Only these two methods have their first argument rewritten.
                                // Every other call passes through unchanged to the captured
                                // service, and null args become an empty array.
                                if ("enqueueToast" == method.name || "enqueueToastEx" == method.name) {
                                    if (args != null) {
                                        args[0] = "android";
                                    }
                                }
                                return method.invoke(iNotificationManagerObj, *(args ?: emptyArray()))
                            }
                        })
                val sService =
                    Toast::class.java.getDeclaredField("sService")
                sService.isAccessible = true
                // Passing null as the receiver writes the static field.
                sService[null] = proxy
            }
            toast?.show()
        } catch (e: java.lang.Exception) {
            LogUtils.e("showSystemToast", e.localizedMessage)
        }
    }

    private fun isNotificationEnabled(context: Context): Boolean {
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }
}
