/*
 * Dialog that collects a verification code from VerificationCodeInputView and forwards it through
 * AuthenticationListener. The verify button starts disabled. onComplete stores the code and
 * enables it, and onInput disables it again, so a tap only sends a completed code after closing
 * the keyboard. The back button dismisses the dialog and calls backPrevious. The caller sets the
 * listener after getInstance; with none set, taps only dismiss the dialog or close the keyboard.
 */
package com.symetia.ceibaii.login.view

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.symetia.ceibaii.R
import com.symetia.ceibaii.base.BaseDialogFragment
import com.symetia.ceibaii.utils.InputMethodManagerUtils

class TwoFactorDialog : BaseDialogFragment(), VerificationCodeInputView.OnInputListener {

    var authenticationListener: AuthenticationListener? = null
    /**
     * Empty until onComplete runs; verifyCode sends whatever is stored at tap time.
     */
    private var authenticationCode = ""

    override fun initViews(view: View?) {
        setOnClickListener()
        mContextView.findViewById<VerificationCodeInputView>(R.id.et_input).setOnInputListener(this)
        val verifyCodeView = mContextView.findViewById<ImageView>(R.id.iv_verify_code)
        verifyCodeView.isEnabled = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mContextView.findViewById<VerificationCodeInputView>(R.id.et_input).etFocus
    }

    private fun setOnClickListener() {
        mContextView.findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            dismiss()
            // The dialog is dismissed before the listener is told.
            authenticationListener?.backPrevious()
        }

        mContextView.findViewById<ImageView>(R.id.iv_verify_code).setOnClickListener {
            verifyCode()
        }
    }

    private fun verifyCode(){
        InputMethodManagerUtils.closeInputMethod(
            context,
            mContextView.findViewById<VerificationCodeInputView>(R.id.et_input)
        )
        authenticationListener?.authenticationCode(authenticationCode)
    }

    override fun onComplete(code: String?) {
        // For a null code, toString() stores the text "null", not an empty string.
        authenticationCode = code.toString()
        val verifyCodeView = mContextView.findViewById<ImageView>(R.id.iv_verify_code)
        verifyCodeView.isEnabled = true
    }

    override fun onInput() {
        val verifyCodeView = mContextView.findViewById<ImageView>(R.id.iv_verify_code)
        verifyCodeView.isEnabled = false
    }

    override fun bindLayout(): Int {
        return R.layout.dialog_two_factor
    }

    interface AuthenticationListener {
        fun authenticationCode(code: String)
        fun backPrevious()
    }

    companion object {
        private val TAG = TwoFactorDialog::class.java.simpleName

        /**
         * Returns a new dialog on every call; no instance is shared.
         */
        fun getInstance(): TwoFactorDialog {
            return TwoFactorDialog()
        }
    }
}
