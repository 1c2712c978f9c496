/*
 * Supplies the presenter that BaseWebViewActivity creates; it inherits everything from
 * XhBasePresenter typed to IYktWebViewView and adds only a tag.
 */
package com.xh.moral.base.presenter.impl;

import com.xh.moral.base.presenter.IYktWebViewPresenter;
import com.xh.moral.base.ui.IYktWebViewView;
import com.xh.xhcore.common.base.XhBasePresenter;

public class YktWebViewPresenter extends XhBasePresenter<IYktWebViewView> implements IYktWebViewPresenter {
    public static final String TAG = "YktWebViewPresenter";
}
