/*
 * WebView screen that exposes JavaScript bridge methods and routes the back key through the page's
 * state. Bridge calls arrive off the main thread, so toast, back and refresh post their work with
 * runOnUiThread. The page reports an open selection through setOpenState, and while isOpen is set,
 * back asks the page to close it instead of leaving.
 */
package com.xh.moral.home.ui

import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.webkit.JavascriptInterface
import com.xh.common.dialog.CommonDialogHelper
import com.xh.common.util.ToastUtils
import com.xh.moral.base.ui.impl.BaseWebViewActivity

class WebViewActivity : BaseWebViewActivity() {
    override fun baseOnClick(view: View) {
    }

    var clickTime: Long = 0
    /**
     * True while the page shows a selection. JavaScript sets it, and back clears it.
     */
    var isOpen:Boolean=false

    @JavascriptInterface
    override fun showToast(msg: String) {
        runOnUiThread {  ToastUtils.showShort(msg) }
    }

    @JavascriptInterface
    fun setOpenState(isopen: Boolean) {
        isOpen = isopen

    }
    override fun onBackPressed() {
        if (webView==null){
            super.onBackPressed()
            return
        }
        // The flag is cleared before closeSelection is called, so the next back leaves the page
        // even if the page never reports again.
        if (isOpen){
            isOpen=false
            webView.loadUrl("javascript:closeSelection()")
            return
        }
        super.onBackPressed()
    }
    @JavascriptInterface
    fun back() {
        if (isFinishing){
            return
        }
        runOnUiThread {
            this@WebViewActivity.onBackPressed()
        }
    }

    @JavascriptInterface
    fun refresh() {
        runOnUiThread {
            CommonDialogHelper.getInstance().showProgress()
            webView.reload()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when(keyCode){
            KeyEvent.KEYCODE_BACK -> {
                if (isOpen) { // 关闭页面中打开的选择
                    onBackPressed()
                    return true
                } else if (webView.canGoBack()) { // 返回上一页面
                    // Answers any pending file chooser with an empty array, so the upload callback
                    // is not left waiting after navigation.
                    if (mFilePathCallback != null) {
                        mFilePathCallback!!.onReceiveValue(arrayOf<Uri>())
                    }
                    mFilePathCallback = null
                    isClickDialog = false
                    webView.goBack()
                    return true
                } else {
                    val millisecond = System.currentTimeMillis() - clickTime
                    // Two presses within 2000 ms exit. For example, a press at t=0 shows the hint
                    // and stores t, and a second press at t=1500 finishes.
                    if (millisecond > 2000) {
                        clickTime = System.currentTimeMillis()
                        ToastUtils.showBottomShort("再按一次退出程序")
                    } else {
                        finish()
                    }
                    return true
                }
            }
            else -> {
                super.onKeyDown(keyCode, event)
            }
        }
    }
}
