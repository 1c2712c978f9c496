/*
 * Declares a presenter interface that extends IBasePresenter without adding methods.
 */
package com.xh.moral.base.presenter;

import com.xh.xhcore.common.base.IBasePresenter;

public interface IYktWebViewPresenter  extends IBasePresenter {
}
