/*
 * Manages the system bars of one Window: it hides the navigation bar, makes the status bar
 * transparent or coloured, and picks light or dark status-bar icons. The full-screen and dark-icon
 * choices are stored in fields, which later calls and the visibility listener read back.
 * hideBottomNav applies the hide flags and installs a listener that runs again on each system UI
 * visibility change. For an activity the listener reruns initActivitySystemUi with the stored
 * choices; for any other window it reapplies the hide flags.
 */
package com.xh.common.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.xh.common.log.HLog;
import com.xh.common.log.LLog;

public class StatusBarHelper {
    private static final String TAG = StatusBarHelper.class.getSimpleName();

    /**
     * False until hideActivityBottomNav or initActivitySystemUi sets it. initFragmentSystemUi and
     * the visibility listener only read it.
     */
    private boolean mIsFullScreenWithStatusBar;
    private Window mWindow;
    /**
     * True asks for dark icons by setting LIGHT_STATUS_BAR on API 23 and above.
     */
    private boolean nativeStatusBarIsDark;
    private boolean mIsActivity;

    public StatusBarHelper(Window window, boolean isActivity) {
        HLog.d(TAG, "StatusBarHelper: window=" + window + " isActivity=" + isActivity);
        this.mWindow = window;
        this.mIsActivity = isActivity;
        HLog.d(TAG, "StatusBarHelper: mWindow=" + this.mWindow + " mIsActivity=" + mIsActivity);
    }

    /**
     * 隐藏底部导航栏
     */
    public void hideBottomNav() {
        // Detaches the earlier listener before the flags change, then installs a fresh one that
        // captures this helper's current fields.
        mWindow.getDecorView().setOnSystemUiVisibilityChangeListener(null);

        hideBottomNav2();

        mWindow.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                LLog.d(TAG, "onSystemUiVisibilityChange: isActivity=" + mIsActivity + " window="
                        + mWindow + " visibility active=" + mWindow.isActive());
                // Activity windows get their status-bar setup restored here instead of the hide
                // flags.
                if (mIsActivity) {
                    initActivitySystemUi(mIsFullScreenWithStatusBar, nativeStatusBarIsDark);
                } else {
                    hideBottomNav2();
                }
            }
        });
    }

    /**
     * ORs onto the current visibility so existing bits stay. Sticky immersive lets a swipe show
     * the bars for a moment before they hide again. With a null window it does nothing.
     */
    private void hideBottomNav2() {
        if (null != mWindow) {
            View decorView = mWindow.getDecorView();
            int uiOptions = decorView.getSystemUiVisibility();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            } else {
                uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * 设置状态栏颜色
     */
    public void setStatusBarColor(int color) {
        // Below Lollipop the call has no effect. The argument goes through Utils.getColor before
        // it is applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);// 去掉透明状态栏
            // 针对5.x手机可以直接改状态栏颜色。
            mWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);// 确保window有渲染状态栏背景的能力
            mWindow.setStatusBarColor(Utils.getColor(color)); // 直接set状态栏的颜色为某一个值
        }
    }

    /**
     * 隐藏dialog 底部导航栏
     */
    public void hideDialogBottomNav(Dialog dialog) {
        if (null == dialog) {
            return;
        }
        HLog.d(TAG, "hideDialogBottomNav: 隐藏dialog导航栏 dialogWindow=" + mWindow);
        if (null == mWindow) {
            return;
        }
        // The window stays unfocusable until the dialog shows, and onShow then restores focus.
        // This replaces any OnShowListener already set on the dialog.
        mWindow.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                LLog.d(TAG, "onShow: setOnShowListener window=" + mWindow);
                mWindow.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        });
        hideBottomNav();
    }

    /**
     * Stores both choices first so the listener installed by hideBottomNav can reapply them later.
     */
    public void hideActivityBottomNav(final boolean mIsFullScreenWithStatusBar, final boolean nativeStatusBarIsDark) {
        HLog.d(TAG, "hideBottomNav: activity 隐藏底部导航栏 window=" + mWindow);
        this.mIsFullScreenWithStatusBar = mIsFullScreenWithStatusBar;
        this.nativeStatusBarIsDark = nativeStatusBarIsDark;
        hideBottomNav();
    }

    public void initActivitySystemUi(final boolean mIsFullScreenWithStatusBar, final boolean nativeStatusBarIsDark) {
        HLog.d(TAG, "initActivitySystemUi: 设置activity的系统ui window=" + mWindow);
        this.mIsFullScreenWithStatusBar = mIsFullScreenWithStatusBar;
        this.nativeStatusBarIsDark = nativeStatusBarIsDark;
        // Transparency is applied only in full-screen mode, but the icon colour is applied either
        // way.
        if (mIsFullScreenWithStatusBar) {
            setStatusTransparent();
        }
        setAndroidNativeLightStatusBar();
    }

    public void initFragmentSystemUi(boolean nativeStatusBarIsDark) {
        this.nativeStatusBarIsDark = nativeStatusBarIsDark;
        // Uses the full-screen value stored by an earlier activity call, which is false if none
        // was made.
        if (mIsFullScreenWithStatusBar) {
            setStatusTransparent();
        }
        setAndroidNativeLightStatusBar();
    }

    /**
     * 状态栏透明
     */
    private void setStatusTransparent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                View decorView = mWindow.getDecorView();
                // LAYOUT_FULLSCREEN lets content draw under the status bar, and LAYOUT_STABLE
                // keeps insets steady. This value replaces all visibility flags, so nav-hide bits
                // set before are dropped.
                int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                mWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                decorView.setSystemUiVisibility(option);
                mWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                mWindow.setStatusBarColor(Color.TRANSPARENT);
            } else {
                // On KitKat only the translucent status flag exists, so it is added to the current
                // flags.
                WindowManager.LayoutParams localLayoutParams = mWindow.getAttributes();
                localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                        | localLayoutParams.flags);
                mWindow.setAttributes(localLayoutParams);
            }
        }
    }

    /**
     * 设置android手机原生的状态栏字体白色，深色
     */
    private void setAndroidNativeLightStatusBar() {
        if (null == mWindow) {
            return;
        }
        View decorView = mWindow.getDecorView();
        // Example: visibility HIDE_NAVIGATION|LIGHT_STATUS_BAR with false becomes
        // HIDE_NAVIGATION|LAYOUT_STABLE. With true it stays HIDE_NAVIGATION|LIGHT_STATUS_BAR.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The light-status flag follows the value. A false value clears it and adds
            // LAYOUT_STABLE; the other flags stay.
            decorView.setSystemUiVisibility((decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) | (nativeStatusBarIsDark ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : View.SYSTEM_UI_FLAG_LAYOUT_STABLE));
        }
    }
}
