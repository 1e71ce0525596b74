/*
 * Shows an agreement page bundled as a local HTML asset inside a WebView, and closes when its
 * close icon is tapped. bindLayout supplies the layout id. initViews builds the asset URL from a
 * localized string, loads it and configures the WebView's JavaScript, fit-to-screen and zoom
 * settings.
 */
package com.symetia.ceibaii.user_argreement

import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import butterknife.OnClick
import com.symetia.ceibaii.R
import com.symetia.ceibaii.base.BaseActivity
import com.symetia.ceibaii.utils.LogUtils
import java.text.MessageFormat

class UserAgreementDetail : BaseActivity() {

    override fun bindLayout(): Int {
        return R.layout.activity_user_agreement_detail
    }

    override fun initViews() {
        // 获取本地语言
        val language = resources.getString(R.string.user_agreement_language)
        // 获取本地资源文件html
        val fmt = MessageFormat("file:///android_asset/{0}/user_agreement.html")
        val url = fmt.format(arrayOf(language))
        // 加载网页链接
        findViewById<WebView>(R.id.user_agreement_webview).loadUrl(url)
        // 设置支持JavaScript
        findViewById<WebView>(R.id.user_agreement_webview).settings.javaScriptEnabled = true
        // 自适应屏幕
        findViewById<WebView>(R.id.user_agreement_webview).settings.layoutAlgorithm =
            WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        // Together with useWideViewPort below, this zooms the page out to fit the screen width
        // when it first loads.
        findViewById<WebView>(R.id.user_agreement_webview).settings.loadWithOverviewMode = true
        // 缩放
        findViewById<WebView>(R.id.user_agreement_webview).settings.setSupportZoom(true)
        findViewById<WebView>(R.id.user_agreement_webview).settings.useWideViewPort = true
        // 设置出现缩放工具
        findViewById<WebView>(R.id.user_agreement_webview).settings.builtInZoomControls = true
    }

    override fun doBusiness() {
        LogUtils.e("doBusiness")
    }

    @OnClick(R.id.user_agreement_close_iv)
    fun closeUserAgreement(view: View) {
        // 手动关闭协议详情
        finish()
    }

}
