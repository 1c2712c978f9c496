/*
 * Start screen that shows the version name, asks for permissions, and then runs the presenter's
 * login check and service request before opening WebViewActivity. Control goes from initView to
 * the permission check, then checkLoginStatus, afterLoginCheck, requestMicroService and finally
 * enterMainPage. If permissions were not granted, onRestart runs the check again when the user
 * returns to the screen. enterMainPage waits 200 ms and checks isJumpSuccess, so repeated calls
 * start only one WebViewActivity.
 */
package com.xh.moral.start.ui.impl

import android.content.Intent
import android.util.Log
import android.widget.TextView
import com.xh.common.base.BaseActivity
import com.xh.common.util.PermissionReqManager
import com.xh.moral.R
import com.xh.moral.home.ui.WebViewActivity
import com.xh.moral.start.presenter.StartPagePresenter
import com.xh.moral.start.ui.IStartPageView
import com.xh.xhcore.common.util.XHAppUtil

/**
 * 启动页 View
 */
class StartActivity : BaseActivity<IStartPageView, StartPagePresenter>(), IStartPageView {


    private val TAG = "StartActivity"
    //版本名称
    private lateinit var tvVersionName: TextView
    //是否已经跳转
    private var isJumpSuccess: Boolean = false
    /**
     * Set only when the permission callback runs; onRestart reads it to decide whether to ask
     * again.
     */
    private var hasPermissions: Boolean = false
    private var isRequestSuccess: Boolean = false

    override fun getLayoutResId(): Int {
        return R.layout.activity_start_layout
    }

    override fun initView() {
        tvVersionName = generateFindViewById(R.id.stu_version_name_tv)
        tvVersionName.text = "版本：" + XHAppUtil.getVersionName()
        // Login checking starts only from the permission callback, never directly from initView.
        checkAndRequestPermissions()
    }

    private fun checkAndRequestPermissions() {
        PermissionReqManager.checkAllPermission(this) {
            afterPermissionsGranted()
        }
    }

    private fun afterPermissionsGranted() {
        hasPermissions = true
        presenter.checkLoginStatus()

    }

    override fun initPresenter(): StartPagePresenter {
        return StartPagePresenter()
    }

    override fun afterLoginCheck() {
        //登陆成功，先获取服务地址
        presenter.requestMicroService()
    }

    override fun enterMainPage(isSuccess:Boolean) {
        isRequestSuccess = isSuccess
        // The jump is posted on the view, so it runs on the UI thread after 200 ms, and any later
        // posted run sees the flag set by the first.
        tvVersionName.postDelayed({
            Log.d(TAG, "enterMainPage: 获取服务成功了?=$isSuccess，之前跳转了吗？ $isJumpSuccess")
            if (!isJumpSuccess) {
                val intent = Intent(this, WebViewActivity::class.java)
                // Forwards the int extra "tag" when the launch intent has extras, or -1 when that
                // key is absent.
                if(this@StartActivity.intent.extras != null){
                    var bundle = this@StartActivity.intent.extras!!
                    intent.putExtra("tag",bundle.getInt("tag",-1))
                }
                startActivity(intent)
                isJumpSuccess = true
                // Closes the start screen so it does not stay behind the opened page.
                finish()
            }
        }, 200)
    }

    override fun onRestart() {
        super.onRestart()
        // 权限被拒绝. 重新检查
        if (!hasPermissions) {
            checkAndRequestPermissions()
        }
    }
}
