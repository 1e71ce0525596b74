/*
 * Agreement dialog the user must answer. Accepting stores a flag and posts an EventBus event;
 * declining kills the app's process. onStart sizes the dialog to four fifths of the screen width.
 * initViews appends a blue clickable link to the bottom text, and the link opens
 * UserAgreementDetail. The key listener, registered in onCreateView, consumes Back and Home so
 * those keys cannot close the dialog.
 */
package com.symetia.ceibaii.user_argreement

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Process
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import butterknife.OnClick
import com.lazy.library.logging.Logcat
import com.symetia.ceibaii.R
import com.symetia.ceibaii.base.BaseDialogFragment
import com.symetia.ceibaii.entity.MsgEvent
import com.symetia.ceibaii.utils.SharedPreferencesUtil
import org.greenrobot.eventbus.EventBus

class UserAgreementDialog : BaseDialogFragment(), DialogInterface.OnKeyListener {

    override fun bindLayout(): Int {
        return R.layout.user_argreement_dialog
    }

    override fun onStart() {
        super.onStart()
        val dm = resources.displayMetrics
        // A 1080 px wide screen gives an 864 px wide dialog, and its height wraps the content.
        val width: Float = dm.widthPixels.toFloat() * 4 / 5
        // If there is no dialog or window yet, the safe calls skip sizing and the default layout
        // stays.
        dialog?.window?.setLayout(width.toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
    }

    override fun initViews(rootView: View?) {

        // 创建SpannableString对象构有富文本
        val userPrivacyString = SpannableString(getString(R.string.tv_user_agreement_bottom_user_privacy))
        // The span covers the whole privacy string, so a tap anywhere on it opens the detail
        // screen.
        userPrivacyString.setSpan(
            object : ClickableSpan() {
                // super is not called, so the text only turns blue and gets neither the default
                // link color nor the default underline.
                override fun updateDrawState(ds: TextPaint) {
                    // 设置颜色
                    ds.setColor(Color.BLUE);
                }

                override fun onClick(widget: View) {
                    // 跳转到的新界面
                    Logcat.d("userPrivacyString", "onClick")
                    // This uses the hosting activity; when the fragment is detached, activity is
                    // null and nothing starts.
                    activity?.startActivity(
                        Intent(activity, UserAgreementDetail::class.java)
                    )
                }
            },
            0,
            userPrivacyString.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // The plain text is set first and the span appended after it, so only the appended part is
        // clickable.
        rootView?.findViewById<TextView>(R.id.tv_user_agreement_bottom)?.text =
            getString(R.string.tv_user_agreement_bottom)
        rootView?.findViewById<TextView>(R.id.tv_user_agreement_bottom)?.append(userPrivacyString)
        // Without LinkMovementMethod the TextView would not route taps to the ClickableSpan.
        rootView?.findViewById<TextView>(R.id.tv_user_agreement_bottom)?.setMovementMethod(
            LinkMovementMethod.getInstance()
        );

    }

    @OnClick(R.id.user_agreement_agreed_bt)
    fun agreedAgreement(view: View?) {
        // 同意用户协议
        SharedPreferencesUtil.getInstance().setAgreedUserPrivacy(true)
        // The flag is stored before dismissing and the event is posted afterwards, so subscribers
        // can already read it.
        dismiss()
        eventBusPost(MsgEvent.AgreedUserAgreement())
    }

    private fun eventBusPost(event: Any) {
        EventBus.getDefault().post(event)
    }

    /**
     * This ends the whole process rather than just the dialog, so no screen of the app remains.
     */
    @OnClick(R.id.user_agreement_disagreed_bt)
    fun disagreedUsedAgreement(view: View?) {
        // 不同意使用协议则结束进程
        Process.killProcess(Process.myPid())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The safe call skips registration when no dialog exists, and then Back is not blocked.
        dialog?.setOnKeyListener(this)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    //设置dialog返回键相应的重写方法
    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        // Returning true consumes the key; all other keys return false and get default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        } else {
            return false;
        }
    }
}
