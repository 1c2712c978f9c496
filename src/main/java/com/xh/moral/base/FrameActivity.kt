/*
 * Base activity that supplies default hooks and two error dialogs built on CommonDialogHelper. It
 * returns no layout, does nothing in initView and gives BaseActivity a presenter with no behavior,
 * so subclasses override only what they need. Both dialogs fall back to a fixed failure text when
 * the given message is empty. The retry dialog runs a callback from its first button. The
 * single-button dialog can only close the page.
 */
package com.xh.moral.base

import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.xh.common.base.BaseActivity
import com.xh.common.dialog.CommonDialogHelper
import com.xh.xhcore.common.base.XhBasePresenter

open class FrameActivity : BaseActivity<Any, XhBasePresenter<Any>>() {

    /**
     * Returns 0 by default; subclasses that have a layout override this.
     */
    override fun getLayoutResId(): Int {
        return 0
    }

    override fun initView() {

    }

    override fun initPresenter(): XhBasePresenter<Any> {
        return DefaultXhPresenter()
    }

    /**
     * 获取当前Activity作用域下的ViewModel生成器
     */
    protected fun getActivityViewModelProvider(activity: AppCompatActivity): ViewModelProvider {
        return ViewModelProvider(activity, activity.defaultViewModelProviderFactory)
    }

    /**
     * This overload always passes isFinish as true, so the second button reads 退出 and closes the
     * page. For example, getDataError("", retry) shows the default text with 重试 and 退出.
     */
    fun getDataError(msg: String, retry: () -> Unit) = getDataError(msg, retry,true)

    /**
     * 数据出错弹窗，first 为 true 时点击确定关闭页面
     */
    fun getGWTDataError(first: Boolean?,msg: String?, retry: () -> Unit) {
        var errMsg = "获取数据失败"
        if (!TextUtils.isEmpty(msg)) {
            // msg is non-empty at this point, so toString returns its own text.
            errMsg=msg.toString()
        }
        CommonDialogHelper.getInstance().setMsgContent(errMsg).setFirstButtonText("<font color='#EC742E'>确定</font> ")
                .setSingleLine(false).setCallBackListener(object : CommonDialogHelper.IDialogButtonOnClickListener {
                    override fun firstButtonClick() {
                        // A null first keeps the page open, as false does.
                        if (first == true) {
                            finish()
                        }
                    }

                    override fun secButtonClick() {

                    }
                }).showSingleDialog(false)

    }

    /**
     * 获取数据出错弹窗
     * @param msg 错误信息提示
     * @param retry 重试时执行的方法
     */
    fun getDataError(msg: String, retry: () -> Unit,isFinish:Boolean=true) {
        var errMsg = "获取数据失败"
        if (!TextUtils.isEmpty(msg)) {
            errMsg=msg
        }
        CommonDialogHelper.getInstance().setMsgContent(errMsg).setFirstButtonText("重试")
                .setSecButtonText(if (isFinish)"退出" else "取消").setCallBackListener(object : CommonDialogHelper.IDialogButtonOnClickListener {
                    override fun firstButtonClick() {
                        retry.invoke()
                    }

                    override fun secButtonClick() {
                        // With isFinish false the button is labelled 取消, and the page stays open.
                        if (isFinish){
                            finish()
                        }
                    }
                }).show(false)
    }
}
