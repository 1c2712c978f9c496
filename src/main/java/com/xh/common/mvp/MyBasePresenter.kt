/*
 * Presenter typed to IMyBaseActivity views; it inherits everything from XhBasePresenter and adds
 * nothing.
 */
package com.xh.common.mvp

import com.xh.xhcore.common.base.XhBasePresenter

class MyBasePresenter : XhBasePresenter<IMyBaseActivity>(), IMyBasePresenter
