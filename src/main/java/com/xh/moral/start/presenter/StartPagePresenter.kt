/*
 * Drives the start page flow from the login check to the service lookup. When
 * UserInfoBean.initUserInfo returns true, checkLoginStatus first creates the operation log folder
 * and then tells the view, and the view then calls requestMicroService. A failed login check shows
 * a one-button dialog that exits the app. requestMicroService fetches the microservice IP list. On
 * success it asks the view to enter the main page. On failure it shows a dialog offering exit or
 * retry, and retry calls requestMicroService again with no limit on attempts. The view is reached
 * through mView with safe calls, so nothing happens if it is null.
 */
package com.xh.moral.start.presenter

import com.xh.common.base.BusinessApp
import com.xh.common.dialog.CommonDialogHelper
import com.xh.common.dialog.CommonNewInstanceDialogHelper
import com.xh.common.log.HLog
import com.xh.common.util.ExitApp
import com.xh.moral.base.UserInfoBean
import com.xh.moral.start.ui.IStartPageView
import com.xh.moral.utils.FilePathUtil
import com.xh.xhcore.common.base.XhBasePresenter
import com.xh.xhcore.common.http.XHMicroServer
import com.xh.xhcore.common.http.XHRequestCallBack

class StartPagePresenter : XhBasePresenter<IStartPageView>(), IStartPagePresenter {

    override fun checkLoginStatus() {
        // 登录逻辑
        if (UserInfoBean.initUserInfo(BusinessApp.mContext)) {
            // The log folder path is built from the user fields that were just loaded, so this
            // must run after initUserInfo succeeds.
            initLogPath()
            mView?.afterLoginCheck()
        } else {
            showUnLogin()
        }

    }

    private fun initLogPath() {
        // The returned path is discarded; only the folder creation inside getOperationLogPath
        // matters here.
        FilePathUtil.getOperationLogPath()
    }

    private fun showUnLogin() {
        //显示错误弹框
        CommonDialogHelper.getInstance().setMsgContent("请从平台登陆")
            .setFirstButtonText("确定").setCallBackListener(object : CommonDialogHelper.IDialogButtonOnClickListener {
                override fun firstButtonClick() {
                    ExitApp.exitApp()
                }

                override fun secButtonClick() {
                }
            }).showSingleDialog(false)
    }

    override fun requestMicroService() {
        XHMicroServer.getInstance().getMicroServiceIPList(object : XHRequestCallBack.HttpCallBack<String>() {
            override fun success(parse: String?) {
                // The parsed response is ignored, and success always passes true.
                mView?.enterMainPage(true)
                HLog.d("xhhyj", "requestMicroService success")
            }

            override fun failed(code: Int, msg: String) {
                // The failure message becomes the dialog title.
                showErrorDialog(msg)
                HLog.d("xhhyj", "requestMicroService failed")
            }

        })
    }

    private fun showErrorDialog(msg: String?) {
        CommonNewInstanceDialogHelper.getInstance().setFirstButtonText("退出应用")
            .setSecButtonText("重试").setTitle(msg ?: "初始化失败")
            .setCallBackListener(object : CommonNewInstanceDialogHelper.IDialogButtonOnClickListener {
                override fun firstButtonClick() {
                    ExitApp.exitApp()
                }

                override fun secButtonClick() {
                    // Retry repeats the whole request, so each new failure opens another dialog.
                    requestMicroService()
                }
            }).show(false)
    }

}
