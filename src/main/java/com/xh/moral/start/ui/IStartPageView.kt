/*
 * Callbacks the start page presenter calls on its view after each step.
 */
package com.xh.moral.start.ui

import com.xh.xhcore.common.base.IBaseView

interface IStartPageView : IBaseView {
     fun afterLoginCheck()
     fun enterMainPage(isSuccess: Boolean)
}
