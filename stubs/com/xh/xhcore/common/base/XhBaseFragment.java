// Stand-in for the vendor SDK's (com.xh.xhcore) MVP fragment base: presenter, root view, initView.
package com.xh.xhcore.common.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.xh.xhcore.common.util.XHLog;

public abstract class XhBaseFragment<V, T extends XhBasePresenter<V>> extends Fragment implements IBaseView {
    protected View mRootView;
    protected T presenter;

    protected abstract int getLayoutResId();

    protected abstract T initPresenter();

    protected abstract void initView();

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = initPresenter();
        if (presenter != null) {
            presenter.attachView((V) this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(getLayoutResId(), container, false);
        initView();
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
        }
    }

    @Override
    public void showToast(String text) {
        XHLog.d(getClass().getSimpleName(), "showToast: " + text);
    }
}
