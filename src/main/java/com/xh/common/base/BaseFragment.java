/*
 * Base for presenter-backed fragments that adds lazy visibility callbacks, AndPermission requests,
 * network tracking, soft keyboard helpers and a shared progress dialog. onFragmentVisibleChange is
 * driven by setUserVisibleHint once the root view exists, or by onViewCreated when the hint
 * arrived earlier; isViewCreate and isFragmentVisible record which path ran. Teardown in
 * onMyDestroy runs at most once, guarded by isDestroy, whether triggered by the fragment's own
 * onDestroy or by a host BaseActivity reporting life state 8 through the listener added in
 * onAttach and removed in onDetach. Between onCreate and onDestroy, ContextMessage delivers
 * network messages to onMsgEvent.
 */
package com.xh.common.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.xh.common.dialog.CommonDialogHelper;
import com.xh.common.dialog.CustomDialog;
import com.xh.common.util.ContextMessage;
import com.xh.common.util.NetWorkCheckHelper;
import com.xh.common.util.NetWorkUtil;
import com.xh.common.util.ToastUtils;
import com.xh.common.util.ViewLooper;
import com.xh.common.widget.DelayContinuousTouchListener;
import com.xh.xhcore.common.base.IBaseView;
import com.xh.xhcore.common.base.XhBaseFragment;
import com.xh.xhcore.common.base.XhBasePresenter;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.List;

public abstract class BaseFragment<V, T extends XhBasePresenter<V>> extends XhBaseFragment<V, T> implements IBaseView {

    /**
     * Set only by setUserVisibleHint once mRootView exists; while it is false, onViewCreated sends
     * the visible callback itself if the hint is already true.
     */
    private boolean isViewCreate;

    /**
     * Records whether the last callback sent was visible, so a hidden callback only ever follows a
     * visible one.
     */
    private boolean isFragmentVisible;

    public boolean netWorkStatus;
    /**
     * 请求设置的请求码
     */
    private static final int REQUEST_CODE_SETTING_FRAGMENT = 600;

    /**
     * 权限申请回调的 请求码
     */
    protected static final int PERMISSION_REQUEST_CODE_FRAGMENT = 2001;

    /**
     * 权限回调
     */
    private PermissionListener mPermissionListener = new PermissionListener() {

        @Override
        public void onSucceed(int requestCode, List<String> grantedPermissions) {
            onPermissionsGranted(requestCode, grantedPermissions);
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // The subclass callback runs first; then, if AndPermission reports an always-denied
            // permission among them, its settings dialog is shown with
            // REQUEST_CODE_SETTING_FRAGMENT.
            onPermissionsDenied(requestCode, deniedPermissions);
            if (AndPermission.hasAlwaysDeniedPermission(getActivity(), deniedPermissions)) {
                AndPermission.defaultSettingDialog(BaseFragment.this.getActivity(), REQUEST_CODE_SETTING_FRAGMENT).show();
            }

        }
    };

    /**
     * When the mandatory permission is denied by the user, if it needs to guide the user to open related permissions,
     * you can display a prompt message.
     */
    private RationaleListener mFragmentRationaleListener = new RationaleListener() {
        @Override
        public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
            AndPermission.rationaleDialog(BaseFragment.this.getActivity(), rationale).show();
        }
    };

    /**
     * Both onDestroy and the activity life listener can trigger onMyDestroy; this flag makes the
     * second trigger a no-op.
     */
    private boolean isDestroy;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        netWorkStatus = NetWorkUtil.isNetworkAvailable();
        ContextMessage.register(this);
        initVariable();
    }

    /**
     * Reads the inherited mRootView, so it is only usable once that view has been set.
     */
    protected <T extends View> T findViewById(@IdRes int id) {
        return mRootView.findViewById(id);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // If the activity-destroy callback has already run onMyDestroy, it is skipped here;
        // unRegister is called either way.
        if (!isDestroy) {
            isDestroy = true;
            onMyDestroy();
        }
        ContextMessage.unRegister(this);

    }

    /**
     * The default teardown just unregisters from ContextMessage; a subclass override that skips
     * super still gets the unRegister call in onDestroy.
     */
    protected void onMyDestroy() {
        ContextMessage.unRegister(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a BaseActivity host reports life states, so under any other activity onMyDestroy
        // runs only from onDestroy.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).addActivityLifeListener(mActivityLifeListener);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        FragmentActivity context = getActivity();
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).removeActivityLifeListener(mActivityLifeListener);
        }
    }

    /**
     * Called from onCreate so that each creation starts as no view and not visible.
     */
    private void initVariable() {
        isViewCreate = false;
        isFragmentVisible = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before the view exists the hint is only stored by super, and onViewCreated delivers it
        // later. The hidden callback is sent only after a visible one, so a fragment that was
        // never shown gets no false.
        if (mRootView == null) {
            return;
        }
        isViewCreate = true;
        if (isVisibleToUser) {
            onFragmentVisibleChange(true);
            isFragmentVisible = true;
        } else {
            if (isFragmentVisible) {
                onFragmentVisibleChange(false);
                isFragmentVisible = false;
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //如果setUserVisibleHint()在rootView创建前调用时，那么
        //就等到rootView创建完后才回调onFragmentVisibleChange(true)
        //保证onFragmentVisibleChange()的回调发生在rootView创建完成之后，以便支持ui操作
        if (!isViewCreate && getUserVisibleHint()) {
            onFragmentVisibleChange(true);
            isFragmentVisible = true;
        }
        //  Fragment在rootView显示后进行一些操作
        view.post(new Runnable() {
            @Override
            public void run() {
                // Posted to the view's queue, so onUiReady runs on a later main-thread message,
                // after the current view setup has finished.
                onUiReady();
            }
        });

    }

    /**
     * rootView显示后回调，默认给布局添加防连点
     */
    protected void onUiReady() {
        bindDelayContinuousClick();
    }


    /**
     * 当fragment从隐藏到显示时会回调此方法参数是true从显示到隐藏回调是false
     *
     * @param isVisible true不可见 -> 可见
     *                  false可见  -> 不可见
     */
    protected void onFragmentVisibleChange(boolean isVisible) {
    }

    /**
     * Always uses PERMISSION_REQUEST_CODE_FRAGMENT, so results from every call of this overload
     * arrive under that one request code.
     */
    public void requestPermission(String... permissions) {
        AndPermission.with(this)
                .requestCode(PERMISSION_REQUEST_CODE_FRAGMENT)
                .permission(permissions)
                .rationale(mFragmentRationaleListener)
                .send();
    }

    /**
     * Only updates netWorkStatus and sends no callback; the payload must be an Integer, and -1
     * means disconnected.
     */
    public void onMsgEvent(String key, Object object) {
        if (key.equals("net_work_status")) {
            int netType = (int) object;
            if (netType == -1) {
                netWorkStatus = false;

            } else {
                netWorkStatus = true;
            }
        }
    }


    /**
     * 申请权限，有请求码参数的
     */
    public void requestPermission(int requestCode, String... permissions) {
        AndPermission.with(this)
                .requestCode(requestCode)
                .permission(permissions)
                .rationale(mFragmentRationaleListener)
                .send();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[]
            grantResults) {
        // Hands the raw result to AndPermission, which then calls onSucceed or onFailed on
        // mPermissionListener.
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, mPermissionListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 回调成功方法
     */
    public void onPermissionsGranted(int requestCode, List<String> grantedPermissions) {
        //TODO 如果想进行回调，重写该方法
    }

    /**
     * 回调拒绝方法
     */
    public void onPermissionsDenied(int requestCode, List<String> deniedPermissions) {
        //TODO 如果想进行回调，重写该方法
    }

    /**
     * 查询是否有权限
     */
    public boolean hasPermission(String... permissions) {
        return AndPermission.hasPermission(getActivity(), permissions);
    }


    /**
     * 给Fragment布局添加防连点
     */
    private void bindDelayContinuousClick() {
        // Casts getView() to ViewGroup, so the root must be a ViewGroup. A
        // DelayContinuousTouchListener is set on each clickable view ViewLooper visits at the time
        // onUiReady runs, replacing any touch listener the view already had; views added later are
        // not covered.
        ViewLooper.loopChildren((ViewGroup) getView(), new ViewLooper.ViewChildLooper() {
            @Override
            public void looperChild(View v) {
                if (v.isClickable()) {
                    v.setOnTouchListener(new DelayContinuousTouchListener());
                }
            }
        });
    }

    /**
     * Shows a new CustomDialog, then sets view as its window content on a transparent background
     * and clears FLAG_ALT_FOCUSABLE_IM.
     */
    public CustomDialog showDialog(View view) {
        CustomDialog dialog = new CustomDialog(getActivity());
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(view);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        return dialog;
    }

    /**
     * 延迟500毫秒后隐藏输入法
     */
    public void hideSoftKeyboard() {
        // The 500 ms wait runs on its own thread so the UI thread is not blocked. The hide itself
        // runs on the UI thread, and not at all once the fragment has left its activity.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                    final FragmentActivity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The window token comes from the focused view, so nothing is hidden
                            // when no view has focus.
                            View v = activity.getCurrentFocus();
                            if (v != null) {
                                InputMethodManager imm = (InputMethodManager) activity
                                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 弹出输入法
     */
    public void showSoftKeyboard2(EditText editText) {
        // The runnable calls getActivity() again on the UI thread; any exception there, including
        // the fragment having been detached in between, is printed and swallowed. showSoftInput is
        // called with flags 0.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        InputMethodManager imm = (InputMethodManager) getActivity()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(editText, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    /**
     * 隐藏输入法
     */
    public void hideSoftKeyboard2() {
        // The try wraps only the posting of the runnable, for example a null activity at call
        // time; inside the runnable, focus, window token and imm are each checked before hiding.
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getWindowToken() != null
                            && imm != null) {
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void showToast(String text) {
        // Runs the inherited toast handling and also shows a short toast through ToastUtils.
        super.showToast(text);
        ToastUtils.showShort(text);
    }

    /**
     * 如果无网络 则弹出提示框
     */
    public boolean getHasNoNetWorkStatus() {
        return NetWorkCheckHelper.getInstance().noNetWorkCheck(netWorkStatus);
    }

    @Override
    public void showProgress(String... params) {
        // Uses the same "false" convention as setDialogCancel: showProgress("false") makes the
        // shared dialog non-cancelable, while showProgress() or any other first value leaves it
        // cancelable.
        boolean cancelable = true;
        if (params != null && params.length > 0) {
            if ("false".equals(params[0])) {
                cancelable = false;
            }
        }
        CommonDialogHelper.getInstance().showProgress(cancelable);
    }

    @Override
    public void hideProgress() {
        // Hides the dialog held by the CommonDialogHelper singleton, not a dialog owned by this
        // fragment.
        CommonDialogHelper.getInstance().hideProgress();
    }

    /**
     * activity生命阶段回调
     */
    private OnActivityLifeListener mActivityLifeListener = new OnActivityLifeListener() {
        @Override
        public void onLifeCall(Activity activity, int lifeState) {
            // 8: activity销毁阶段
            if (lifeState == 8) {
                // The same once-only guard as in onDestroy, so teardown also runs when the host is
                // destroyed, even before this fragment's own onDestroy.
                if (!isDestroy) {
                    isDestroy = true;
                    onMyDestroy();
                }
            }
        }
    };
}
