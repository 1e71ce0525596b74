/*
 * Controls a search bar held in a given view, made of a condition button that opens
 * GeneralConditionPw, a text field and a search button. The chosen condition's key type is kept in
 * mKeyType. When a search runs, by button or by the Enter key, the key type and the typed text go
 * to the OnGeneralListener. Running a search also hides the bar.
 */
package com.symetia.ceibaii.evidence.view

import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.symetia.ceibaii.R

class GeneralSearchView(var context: Context, var view: View) : View.OnClickListener,
    GeneralConditionPw.OnConditionListener , TextView.OnEditorActionListener {

    private var mOnGeneralListener: OnGeneralListener? = null
    private lateinit var mGeneralConditionPw: GeneralConditionPw
    /**
     * Starts at 1, the same key type that GeneralConditionPw gives any button other than driver or
     * evidence, and keeps it until the user picks a condition.
     */
    private var mKeyType = 1

    init {
        init()
    }

    private fun init() {
        view.findViewById<LinearLayout>(R.id.view_pop_condition).setOnClickListener(this)
        view.findViewById<Button>(R.id.btn_general_search).setOnClickListener(this)
        // The popup drops down from the condition button, not from the layout that receives the
        // click.
        mGeneralConditionPw = GeneralConditionPw(context, view.findViewById(R.id.btn_pop_condition))
        mGeneralConditionPw.setOnConditionListener(this)
    }

    fun showGeneralSearchView() {
        view.visibility = View.VISIBLE
        // The editor action listener is attached each time the bar is shown, not at construction.
        view.findViewById<EditText>(R.id.et_general_search).imeOptions = EditorInfo.IME_ACTION_SEARCH
        view.findViewById<EditText>(R.id.et_general_search).setOnEditorActionListener(this)
    }

    fun disGeneralSearchView() {
        view.visibility = View.GONE
    }

    override fun onSelectedCondition(con: String, keyType: Int) {
        // The button shows the picked label, and later searches use the matching key type.
        view.findViewById<Button>(R.id.btn_pop_condition).text = con
        mKeyType = keyType
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            com.googlemap.ceibaii.R.id.view_pop_condition -> {
                mGeneralConditionPw.showPopupWindow()
            }
            com.googlemap.ceibaii.R.id.btn_general_search -> {
                // The bar is hidden before the listener is called. If no listener is set, the
                // search is dropped.
                disGeneralSearchView()
                mOnGeneralListener?.onGeneralSelect(mKeyType, view.findViewById<EditText>(R.id.et_general_search).text.toString())
            }
            else -> {

            }
        }
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Only a key-down Enter event runs a search. Editor actions that arrive with no KeyEvent
        // return false and are left to default handling.
        if (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
            view.findViewById<Button>(R.id.btn_general_search).performClick()
            return true
        }
        return false
    }

    fun setOnGeneralListener(onGeneralListener: OnGeneralListener) {
        mOnGeneralListener = onGeneralListener
    }

    fun interface OnGeneralListener {

        fun onGeneralSelect(keyType: Int, key: String)

    }
}
