/*
 * Base for dialog fragments: subclasses supply a layout, say whether a HeadWidget title bar wraps
 * it, and build their views in initView. This class picks the dialog theme, hides the title and
 * bottom navigation, and in onResume applies window size, gravity, dim, animation and cancel rules
 * from overridable hooks. It is registered with ContextMessage from onCreate to onDestroyView, so
 * "net_work_status" messages reach onMsgEvent, which updates netWorkStatus and forwards to
 * netWorkChange. A CustomDialog is created lazily as a progress overlay and reused, and show and
 * both removeAndShowDialog overloads add the fragment with commitAllowingStateLoss so they do not
 * throw after state is saved.
 */
package com.xh.common.base;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.xh.common.dialog.CustomDialog;
import com.xh.common.util.ContextMessage;
import com.xh.common.util.NetWorkCheckHelper;
import com.xh.common.util.NetWorkUtil;
import com.xh.common.util.StatusBarHelper;
import com.xh.common.widget.HeadWidget;
import com.xh.ztkt.R;

import java.lang.reflect.Field;

public abstract class BaseDialogFragment extends DialogFragment {
    /**
     * Assigned in onCreateView, either as the HeadWidget content view or as the inflated layout;
     * findViewById reads it, so it is only usable after onCreateView has run.
     */
    protected View mRootView;

    protected HeadWidget mHeadWidget;

    /**
     * Created on the first showProgress call and kept afterwards; hideProgress does not clear the
     * reference, so later showProgress calls show the same instance again.
     */
    protected CustomDialog progressDialog;


    private View processBarView;

    protected StatusBarHelper mStatusBarHelper;

    /**
     * Seeded from NetWorkUtil in onCreate, then overwritten by each "net_work_status" message in
     * onMsgEvent; getHasNoNetWorkStatus reads this cached value.
     */
    public boolean netWorkStatus;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set before the dialog is built, which is why it happens in onCreate;
        // when isFullScreenWithStatusBar returns true (the default) base_dialog_fragment is used,
        // otherwise full_screen_dialog_fragment.
        setStyle(DialogFragment.STYLE_NORMAL, isFullScreenWithStatusBar() ? R.style.base_dialog_fragment : R.style.full_screen_dialog_fragment);
        netWorkStatus = NetWorkUtil.isNetworkAvailable();
        // Paired with unRegister in onDestroyView rather than onDestroy, so messages stop arriving
        // once the view is gone.
        ContextMessage.register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ContextMessage.unRegister(this);
        // Dismisses the progress overlay so it does not stay on screen after this fragment's view
        // is destroyed.
        hideProgress();
    }

    protected <T extends View> T findViewById(@IdRes int id) {
        return mRootView.findViewById(id);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The window feature must be requested before the dialog's content is set, so this runs
        // before any view is returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        mStatusBarHelper = new StatusBarHelper(getDialog().getWindow(), false);
        mStatusBarHelper.hideDialogBottomNav(getDialog());
        //是否需要头布局
        if (isNeedHeadView()) {
            // With a head view, HeadWidget builds the root around the layout id and its left image
            // dismisses this dialog; otherwise the layout is inflated without attaching it to
            // container.
            int rootViewId = getRootViewLayout();
            mHeadWidget = new HeadWidget(getActivity(), rootViewId);
            mRootView = mHeadWidget.getContentView();
            mHeadWidget.setLeftImgOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseDialogFragment.this.dismiss();
                }
            });
        } else {
            mRootView = inflater.inflate(getRootViewLayout(), container, false);
        }
        // Runs after mRootView is assigned, so subclasses can call findViewById inside initView.
        initView();
        // getActivity() is null when the fragment is detached; the system UI setup is then
        // skipped, but the view is still returned.
        if (getActivity() != null) {
            mStatusBarHelper.initFragmentSystemUi(nativeStatusBarIsDark());
        }
        return mRootView;
    }

    /**
     * 对外提供保留了原onCreateView方法
     */
    public View getSuperRootView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returns DialogFragment's default result and bypasses the head view, status bar and
        // initView setup done in onCreateView.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @LayoutRes
    protected abstract int getRootViewLayout();

    protected abstract boolean isNeedHeadView();

    protected abstract void initView();

    /**
     * Read only once, in onCreate, to choose the dialog theme.
     */
    protected boolean isFullScreenWithStatusBar() {
        return true;
    }


    /**
     * Stands in for DialogFragment.show. The private DialogFragment flags mDismissed and
     * mShownByMe are set by reflection, and the fragment is then added with
     * commitAllowingStateLoss, so showing after onSaveInstanceState does not throw. If a flag
     * cannot be written, setBooleanField only prints the stack trace and the fragment is still
     * added.
     */
    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        setBooleanField("mDismissed", false);
        setBooleanField("mShownByMe", true);
        final FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.add(this, tag);
        fragmentTransaction.commitAllowingStateLoss();
    }


    @Override
    public void onResume() {
        super.onResume();

        // Every resume reapplies all window settings from the hook methods below, so a hook whose
        // result changes takes effect on the next resume.
        if ( getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(getOnCancelTouchOutside());
            Window window = getDialog().getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // 0 is the default returned by getWindowAnimations and leaves the theme's
                // animation in place.
                if (getWindowAnimations() != 0)
                    window.getAttributes().windowAnimations = getWindowAnimations();

                // -1, the default from getDialogGravity, keeps the window's current gravity.
                if (getDialogGravity() != -1)
                    window.setGravity(getDialogGravity());
                window.setDimAmount(getDialogDimen());

                // The size is written through both setLayout and setAttributes; with the default
                // hooks both width and height are WRAP_CONTENT.
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.width = getDialogWidth();
                attributes.height = getDialogHeight();
                window.setLayout(attributes.width, attributes.height);

                window.setAttributes(attributes);

            }
        }

        // Runs even when getDialog() is null, because setCancelable is a flag on the fragment
        // itself.
        setCancelable(getOnCancelEnable());

    }

    /**
     * Looks the field up on DialogFragment.class itself, not on the runtime subclass, because the
     * flags are declared there; lookup or access failures are printed and swallowed, leaving the
     * field unchanged.
     */
    private void setBooleanField(String fieldName, boolean value) {
        try {
            Class<?> cls = DialogFragment.class;
            Field field = cls.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(this, value);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fraction of dimming behind the window, applied with setDimAmount in onResume; 0.5 dims
     * halfway.
     */
    protected float getDialogDimen() {
        return 0.5f;
    }

    protected int getDialogGravity() {
        return -1;
    }

    protected int getDialogHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    protected int getDialogWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    protected int getWindowAnimations() {
        return 0;
    }

    protected boolean getOnCancelEnable() {
        return true;
    }

    protected boolean getOnCancelTouchOutside() {
        return true;
    }


    /**
     * The first call inflates comment_process_dialog into a new CustomDialog through showDialog,
     * which already shows it; later calls reuse that dialog and call show. A first argument of
     * "false" blocks back-key cancel, and a touch outside never cancels it.
     */
    public void showProgress(String... params) {
        if (progressDialog == null) {
            processBarView = LayoutInflater.from(this.getContext()).inflate(R.layout.comment_process_dialog, null);
            progressDialog = showDialog(processBarView);
            progressDialog.setCanceledOnTouchOutside(false);
            setDialogCancel(params);
        } else {
            setDialogCancel(params);
            progressDialog.show();
        }
    }

    public void setDialogCancel(String... params) {
        // Only params[0] equal to "false" makes the dialog non-cancelable; any other call makes it
        // cancelable again.
        if (progressDialog != null) {
            progressDialog.setCancelable(true);
        }
        if (params != null && params.length > 0) {
            if ("false".equals(params[0])) {
                if (progressDialog != null) {
                    progressDialog.setCancelable(false);
                }
            }
        }
    }

    /**
     * The reference is kept so that showProgress can show the same dialog again.
     */
    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.hide();
        }
    }


    /**
     * The dialog is shown first and its window content is then replaced with view on a transparent
     * background; clearing FLAG_ALT_FOCUSABLE_IM leaves the window's input-method behaviour to its
     * normal focusable setting.
     */
    public CustomDialog showDialog(View view) {
        CustomDialog dialog = new CustomDialog(getActivity());
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(view);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
        return dialog;
    }

    /**
     * Called only from onMsgEvent; netType is -1 when the connection was lost and isConnect is
     * false exactly in that case.
     */
    protected abstract void netWorkChange(boolean isConnect, int netType);

    /**
     * Receives ContextMessage messages while registered. Only "net_work_status" is handled, and
     * its payload must be an Integer or the cast throws. Any value other than -1 counts as
     * connected: the 1 that BusinessApp sends on onAvailable gives isConnect true.
     */
    public void onMsgEvent(String key, Object object) {
        if (key.equals("net_work_status")) {
            int netType = (int) object;
            boolean isConnect;
            if (netType != -1) {
                isConnect = true;
            } else {
                isConnect = false;
            }
            netWorkStatus = isConnect;
            netWorkChange(isConnect, netType);
        }
    }

    /**
     * 如果无网络 则弹出提示框
     */
    public boolean getHasNoNetWorkStatus() {
        // Delegates to NetWorkCheckHelper with the cached flag, so the result reflects the last
        // message received, not a fresh check.
        return NetWorkCheckHelper.getInstance().noNetWorkCheck(netWorkStatus);
    }

    /**
     * 在activity里面使用
     */
    public void removeAndShowDialog(String tag, Bundle bundle) {
        // Uses the activity that AppManager reports as current. An existing fragment under the
        // same tag is removed in its own transaction, arguments are replaced with bundle, and then
        // this fragment is added under tag. Any exception, for example when there is no current
        // activity, is printed and swallowed.
        try {
            FragmentTransaction transaction;
            FragmentManager fm;
            fm = AppManager.getAppManager().currentActivity().getSupportFragmentManager();
            Fragment fragment = fm.findFragmentByTag(tag);
            if (fragment != null) {
                transaction = fm.beginTransaction();
                transaction.remove(fragment).commitAllowingStateLoss();
            }
            setArguments(bundle);
            transaction = fm.beginTransaction();
            transaction.add(this, tag).commitAllowingStateLoss();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 在fragment里面使用
     */
    public void removeAndShowDialog(FragmentActivity activity,String tag, Bundle bundle) {
        try {
            // With a null activity nothing happens; otherwise the steps match the overload that
            // takes the current activity from AppManager.
            if(activity==null){
                return;
            }
            FragmentTransaction transaction ;
            FragmentManager fm;
            fm = activity.getSupportFragmentManager();
            Fragment fragment = fm.findFragmentByTag(tag);
            if (fragment != null) {
                transaction = fm.beginTransaction();
                transaction.remove(fragment).commitAllowingStateLoss();
            }
            setArguments(bundle);
            transaction = fm.beginTransaction();
            transaction.add(this, tag).commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passed to initFragmentSystemUi in onCreateView to choose the status bar style.
     */
    public boolean nativeStatusBarIsDark() {
        return true;
    }
}
