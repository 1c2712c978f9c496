/*
 * Empty presenter interface extending IBasePresenter that adds no members.
 */
package com.xh.common.mvp

import com.xh.xhcore.common.base.IBasePresenter

interface IMyBasePresenter : IBasePresenter {

}
