/*
 * Callbacks a base dialog supplies: layout, view setup and connection outcomes.
 */
package com.symetia.ceibaii.base

import android.view.View

interface IBaseDialog {

    fun bindLayout(): Int

    fun initViews(view: View?)

    fun dealConnectMsgServerSuccess()

    fun dealConnectMsgServerTimeOut()
}
