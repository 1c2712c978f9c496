// Stand-in for the vendor SDK's (com.xh.xhcore) view contract of its MVP base.
package com.xh.xhcore.common.base;

public interface IBaseView {
    void showToast(String text);

    void showProgress(String... params);

    void hideProgress();
}
