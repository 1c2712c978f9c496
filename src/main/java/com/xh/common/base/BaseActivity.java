/*
 * Base activity that builds its presenter, attaches itself as the presenter's view, sets the
 * layout and system bars, then calls initView. Create, start, resume, pause, stop, restart, finish
 * and destroy are each reported to the registered OnActivityLifeListener objects with a number
 * from 1 to 8, in the order the overrides run. The presenter is detached only in onDestroy, after
 * listeners have heard state 8.
 */
package com.xh.common.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.xh.common.dialog.CommonDialogHelper;
import com.xh.common.util.StatusBarHelper;
import com.xh.common.util.ToastUtils;
import com.xh.xhcore.common.base.IBaseView;
import com.xh.xhcore.common.base.XhBasePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity基类：创建presenter并绑定视图，设置布局和系统栏，把生命阶段通知给监听者
 */
public abstract class BaseActivity<V, T extends XhBasePresenter<V>> extends AppCompatActivity implements IBaseView {
    protected T presenter;

    protected StatusBarHelper mStatusBarHelper;

    private final List<OnActivityLifeListener> lifeListeners = new ArrayList<>();

    public abstract int getLayoutResId();

    public abstract void initView();

    public abstract T initPresenter();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = initPresenter();
        if (presenter != null) {
            // The cast is unchecked and erased, so nothing here checks that the subclass
            // implements V; that is a requirement on the subclass.
            presenter.attachView((V) this);
        }
        // A layout id of 0 skips setContentView, leaving the content to the subclass.
        if (getLayoutResId() != 0) {
            setContentView(getLayoutResId());
        }
        mStatusBarHelper = new StatusBarHelper(getWindow(), true);
        mStatusBarHelper.initActivitySystemUi(true, true);
        mStatusBarHelper.hideActivityBottomNav(true, true);
        // initView runs after the content view exists, so subclasses can look up views in it.
        initView();
        notifyLife(1);
    }

    @Override
    protected void onStart() {
        super.onStart();
        notifyLife(2);
    }

    @Override
    protected void onResume() {
        super.onResume();
        notifyLife(3);
    }

    @Override
    protected void onPause() {
        super.onPause();
        notifyLife(4);
    }

    @Override
    protected void onStop() {
        super.onStop();
        notifyLife(5);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        notifyLife(6);
    }

    @Override
    public void finish() {
        // Listeners hear state 7 before the activity starts finishing.
        notifyLife(7);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // State 8 is sent before detaching, so listeners still see the presenter attached.
        notifyLife(8);
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroy();
    }

    private void notifyLife(int lifeState) {
        // Iterating a copy lets a listener add or remove listeners from inside its own callback.
        for (OnActivityLifeListener listener : new ArrayList<>(lifeListeners)) {
            listener.onLifeCall(this, lifeState);
        }
    }

    public void addActivityLifeListener(OnActivityLifeListener listener) {
        if (!lifeListeners.contains(listener)) {
            lifeListeners.add(listener);
        }
    }

    public void removeActivityLifeListener(OnActivityLifeListener listener) {
        lifeListeners.remove(listener);
    }

    /**
     * The return type is inferred from the assignment target, so callers need no cast; a wrong
     * target type fails at that assignment.
     */
    public <E extends View> E generateFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void showToast(String text) {
        ToastUtils.showShort(text);
    }

    @Override
    public void showProgress(String... params) {
        // params[0] 为 "false" 时不可取消
        boolean cancelable = !(params != null && params.length > 0 && "false".equals(params[0]));
        // Example: showProgress() and showProgress("no") are cancelable; only a first argument of
        // "false" makes it not.
        CommonDialogHelper.getInstance().showProgress(cancelable);
    }

    @Override
    public void hideProgress() {
        CommonDialogHelper.getInstance().hideProgress();
    }
}
