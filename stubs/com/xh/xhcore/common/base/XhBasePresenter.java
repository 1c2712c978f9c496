// Stand-in for the vendor SDK's (com.xh.xhcore) base presenter: holds the view while it is attached.
package com.xh.xhcore.common.base;

public class XhBasePresenter<V> implements IBasePresenter {
    protected V mView;

    public void attachView(V view) {
        mView = view;
    }

    public void detachView() {
        mView = null;
    }
}
