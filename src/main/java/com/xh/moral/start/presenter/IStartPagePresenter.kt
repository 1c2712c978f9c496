/*
 * Declares the start page presenter's two steps, both of which do nothing unless overridden.
 */
package com.xh.moral.start.presenter

import com.xh.xhcore.common.base.IBasePresenter

interface IStartPagePresenter : IBasePresenter {
    //检测登录状态
    fun checkLoginStatus() {}
    //获取服务
    fun requestMicroService() {}

}
