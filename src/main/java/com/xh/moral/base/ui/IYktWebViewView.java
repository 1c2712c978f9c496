/*
 * Declares a view contract extending IBaseView that exposes the page address.
 */
package com.xh.moral.base.ui;

import com.xh.xhcore.common.base.IBaseView;

public interface IYktWebViewView extends IBaseView {

    /**
     * 网页地址
     */
    String getWebViewUrl();

}
