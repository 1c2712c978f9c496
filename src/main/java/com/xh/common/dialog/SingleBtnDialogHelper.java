/*
 * Builds and shows a one-button alert dialog whose title, message and button text are rendered as
 * HTML. Callers chain setters on a helper from getInstance() and finish with show(), which
 * inflates the layout, creates and shows the dialog on the activity captured at construction,
 * fills in the texts and registers a lifecycle listener on that activity. Pressing the button,
 * dismissing the dialog, or certain activity lifecycle events all lead to dissmissDialog, which
 * unregisters the listener, drops the view references and resets the per-show values so the helper
 * can be shown again.
 */
package com.xh.common.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.xh.common.base.BaseActivity;
import com.xh.common.base.OnActivityLifeListener;
import com.xh.common.util.BaseNoDoubleClickListener;
import com.xh.common.util.ContextMessage;
import com.xh.common.util.Utils;
import com.xh.ztkt.R;

import java.lang.ref.WeakReference;

/**
 * 单按钮弹框提示回调
 **/

public class SingleBtnDialogHelper {

    /**
     * Each call makes a new helper and stores it in the static field. Every setter returns that
     * static field rather than this, so a chain stays on one object only if no other getInstance
     * call happens in between.
     */
    public static synchronized SingleBtnDialogHelper getInstance() {
        instance = new SingleBtnDialogHelper();
        return instance;
    }


    /**
     * Callback for the single button, run before the dialog is dismissed.
     */
    public interface IDialogButtonOnClickListener {
        void secButtonClick();
    }

    private CustomDialog confirmDialog;
    private static SingleBtnDialogHelper instance;

    /**
     * View references are filled by createConfirmAlert and set to null by dissmissDialog, so they
     * are only usable between those two calls.
     */
    private TextView tvSecButton;
    private String secButtonDefault = "确认";
    private TextView tvDialogContent;
    private TextView tvDialogTitle;

    private String msgContent = "";
    private String defaultTitle = "";
    private int contentSize;

    private IDialogButtonOnClickListener dialogButtonOnClickListener;

    /**
     * Captured once, when the helper is constructed, from whatever activity is on top at that
     * moment. A non-null top activity that is not a BaseActivity makes the cast throw
     * ClassCastException. The dialog is created on this activity and the lifecycle listener is
     * registered on it.
     */
    private WeakReference<BaseActivity> weakReference = new WeakReference<BaseActivity>((BaseActivity) ContextMessage.getTopActivity());
    /**
     * Must be set before show() to take effect, because show() reads it only once, at its end.
     */
    private DialogInterface.OnDismissListener dismissListener = null;

    public SingleBtnDialogHelper setTitle(String title) {
        defaultTitle = title;
        return instance;
    }

    /**
     * 按钮文字
     */
    public SingleBtnDialogHelper setSecButtonText(String secButtonText) {
        secButtonDefault = secButtonText;
        return instance;
    }

    /**
     * 弹框内容
     */
    public SingleBtnDialogHelper setMsgContent(String msg) {
        msgContent = msg;
        return instance;
    }
    public SingleBtnDialogHelper setContentSize(int textSize) {
        contentSize = textSize;
        return instance;
    }
    /**
     * 设置确认按钮监听事件
     */
    public SingleBtnDialogHelper setCallBackListener(IDialogButtonOnClickListener confirmListener) {
        dialogButtonOnClickListener = confirmListener;
        return instance;
    }

    /**
     * createConfirmAlert already shows the dialog, so cancelability and all texts are applied to a
     * visible dialog. With no argument the dialog keeps its default cancel behaviour. Only the
     * first argument is read, and it sets both back-key cancel and outside-touch cancel.
     */
    public void show(boolean...isCancelable) {
        confirmDialog = createConfirmAlert();
        if (isCancelable.length>0){
            confirmDialog.setCancelable(isCancelable[0]);
            confirmDialog.setCanceledOnTouchOutside(isCancelable[0]);
        }
        // Each string goes through Html.fromHtml, so markup such as <br> or <font> is rendered
        // rather than shown literally.
        tvSecButton.setText(Html.fromHtml(secButtonDefault));
        tvDialogContent.setText(Html.fromHtml(msgContent));
        tvDialogTitle.setText(Html.fromHtml(defaultTitle));
        // With no title, the message uses the darker #333333 and the title view is taken out of
        // the layout. With a title, the message is dimmed to #999999 beneath it.
        if (TextUtils.isEmpty(defaultTitle)) {
            tvDialogContent.setTextColor(Color.parseColor("#333333"));
            tvDialogTitle.setVisibility(View.GONE);
        } else {
            tvDialogContent.setTextColor(Color.parseColor("#999999"));
            tvDialogTitle.setVisibility(View.VISIBLE);
        }
        // A size of 0 keeps the size from the layout.
        if (contentSize!=0)
            tvDialogContent.setTextSize(contentSize);
        // Lets the activity's lifecycle events close the dialog. dissmissDialog removes the
        // listener again.
        if (weakReference.get() != null) {
            weakReference.get().addActivityLifeListener(mActivityLifeListener);
        }
        // This replaces the dismiss listener set in createConfirmAlert, so it runs dissmissDialog
        // before the custom listener.
        if (dismissListener != null) {
            confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dissmissDialog();
                    dismissListener.onDismiss(dialog);
                }
            });
        }
    }

    public SingleBtnDialogHelper setDismissListener(DialogInterface.OnDismissListener l) {
        dismissListener = l;
        return instance;
    }

    /**
     * 创建弹框并设置确认按钮的回调监听事件
     */
    private CustomDialog createConfirmAlert() {
        // Inflated from Utils.getContext() with no parent view; showDialog later installs it as
        // the dialog window's content.
        View dialogView = LayoutInflater.from(Utils.getContext()).inflate(R.layout.single_alert_dialog, null);
        tvSecButton = dialogView.findViewById(R.id.tvSecButton);
        tvDialogTitle = dialogView.findViewById(R.id.tvDialogTitle);
        tvDialogContent = dialogView.findViewById(R.id.tvDialogContent);
        // The caller's callback runs first because dissmissDialog clears
        // dialogButtonOnClickListener. Swapping these two calls would drop the callback.
        tvSecButton.setOnClickListener(new BaseNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (dialogButtonOnClickListener != null) {
                    dialogButtonOnClickListener.secButtonClick();
                }
                dissmissDialog();
            }
        });

        CustomDialog alertDialog = showDialog(dialogView);
        // Any dismissal not started by the button, such as the back key or an outside touch when
        // cancelable, still runs the cleanup.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                dissmissDialog();
            }
        });
        return alertDialog;
    }

    /**
     * Ignores events from other activities. For lifecycle codes 7 and 8 of the captured activity,
     * it dismisses the dialog if it is showing; every other code is ignored.
     */
    private OnActivityLifeListener mActivityLifeListener = new OnActivityLifeListener() {
        @Override
        public void onLifeCall(Activity activity, int lifeCycle) {
            if (weakReference == null) {
                return;
            }

            if (activity != weakReference.get()) {
                return;
            }
            switch (lifeCycle) {
                case 7:
                case 8:
                    if (confirmDialog != null && confirmDialog.isShowing()) {
                        dissmissDialog();
                    }
                    break;
            }
        }
    };

    private void preDissmissDialog() {
        try {
            if (weakReference.get() != null) {
                weakReference.get().removeActivityLifeListener(mActivityLifeListener);
            }
            if (confirmDialog == null) {
                return;
            }
            confirmDialog.onDetachedFromWindow();
            if (confirmDialog!= null && confirmDialog.getWindow() != null && confirmDialog.isShowing()) {
                confirmDialog.dismiss();
            }
            confirmDialog = null;
        } catch (Exception e) {
            e.printStackTrace();
            confirmDialog = null;
        }
    }

    // 消失dialog
    public void dissmissDialog() {
        // Can run more than once per dialog, since both the button handler and the dismiss
        // listener call it. A call that finds confirmDialog already null returns after
        // unregistering and clearing the views, and skips the reset.
        try {
            if (weakReference.get() != null) {
                weakReference.get().removeActivityLifeListener(mActivityLifeListener);
            }

            tvDialogTitle = null;
            tvSecButton = null;
            tvDialogContent = null;
            if (confirmDialog == null) {
                return;
            }

            confirmDialog.onDetachedFromWindow();

            // The inner try keeps a failing dismiss, for example an IllegalArgumentException for a
            // window no longer attached, from skipping the reset and clearing below.
            try {
                if (confirmDialog!= null && confirmDialog.getWindow() != null && confirmDialog.isShowing()) {
                    confirmDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Restores the message, button text and content size. The title is not reset and
            // carries over to the next show on this instance.
            resetTextValue();
            // Cleared so that a later show() on the same helper does not fire a previous caller's
            // callback unless a new one is set.
            dialogButtonOnClickListener = null;
            confirmDialog = null;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // 重设置提示输入的值
    public void resetTextValue() {
        // The values match the field initializers of msgContent, secButtonDefault and contentSize.
        setMsgContent("");
        setSecButtonText("确认");
        setContentSize(0);
    }

    /**
     * 展示已经创建好的dialog
     */
    public CustomDialog showDialog(View mDialogView) {
        if (weakReference == null) {
            weakReference = new WeakReference<BaseActivity>((BaseActivity) ContextMessage.getTopActivity());
        }
        // Uses the activity captured at construction as the dialog's context.
        CustomDialog alertDialog = new CustomDialog(weakReference.get());
        // The dialog is already showing when its window content is replaced with the inflated view
        // and styled below.
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(mDialogView);// 此处可以设置dialg显示的自定义样式
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);// 允许弹出软键盘
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));// 设置dialog透明

        WindowManager.LayoutParams lp = window.getAttributes();
        // With centre gravity, y is an offset from the centre, so -20 lifts the dialog 20 pixels
        // above centre.
        lp.y = -20;// 新位置Y坐标
        window.setGravity(Gravity.CENTER);

        window.setAttributes(lp);

        return alertDialog;
    }

}
