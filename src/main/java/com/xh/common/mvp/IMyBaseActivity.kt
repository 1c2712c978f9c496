/*
 * Empty view interface extending IBaseView that adds no members.
 */
package com.xh.common.mvp

import com.xh.xhcore.common.base.IBaseView

interface IMyBaseActivity : IBaseView {

}
