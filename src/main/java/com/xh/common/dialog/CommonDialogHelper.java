/*
 * Builds and shows app-wide alert dialogs from one shared helper: a two-button confirm, several
 * one-button variants and a progress spinner. Callers chain the setters on the singleton to store
 * title, texts, sizes and a click callback in fields, then call a show method. That method
 * inflates a layout, attaches a CustomDialog to the current top activity through showDialog and
 * fills the views from those fields. Shown alerts go into customDialogList, and dissmissDialog and
 * both single-dialog dismiss methods end in dismissAllDialog, which closes every tracked alert at
 * once. The progress dialog is tracked on its own in progressDialog, and the text settings persist
 * until resetTextValue restores them.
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

import com.xh.common.base.AppManager;
import com.xh.common.util.BaseNoDoubleClickListener;
import com.xh.common.util.ContextMessage;
import com.xh.common.util.Utils;
import com.xh.ztkt.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CommonDialogHelper {
    private static CommonDialogHelper instance;
    private CustomDialog confirmDialog;  //一共两个按钮的
    private CustomDialog singleConfirmDialog;  //一个按钮的
    private TextView tvDialogTitle;             //标题
    private TextView tvFirstButton;             //取消按钮
    private TextView tvSecButton;               //确定按钮
    private TextView tvDialogContent;           //中间的提示信息
    private TextView tvSingleDialogContent;     //单按钮中间信息
    private TextView tvSingleBtn;               //单按钮
    private String firstButtonDefault = "取消";
    private String secButtonDefault = "确认";
    /**
     * Read at build time, not at set time, so setMsgContent must be called before the show method
     * that should use it.
     */
    private String msgContent = "";
    private String defaultTitle = "";
    /**
     * Zero means the layout's own text size is kept; a non-zero value is passed to setTextSize
     * when a dialog is built.
     */
    private int contentSize;
    private int titleSize;
    /**
     * Applied to the single-button content view only; resetTextValue leaves it unchanged, so a
     * false value carries over to later dialogs.
     */
    private boolean singleLine = true;
    /**
     * Rewritten by showDialog and showDialogProgress each time a dialog is created, so it only
     * refers to the activity of the newest dialog.
     */
    private WeakReference<Activity> weakReference;
    private CustomDialog progressDialog;
    /**
     * Alerts created by the show methods are added here; the cancel listener in showDialog removes
     * one, and dismissAllDialog empties the whole list.
     */
    private List<CustomDialog> customDialogList=new ArrayList<>();


    /**
     * Creates the shared instance on first use; every setter returns it so that configuration
     * calls can be chained before a show call.
     */
    public static synchronized CommonDialogHelper getInstance() {
        if (instance == null) {
            synchronized (SingleBtnDialogHelper.class) {
                if (instance == null) {
                    instance = new CommonDialogHelper();
                }
            }
        }
        return instance;
    }
    /**
     * A null title is stored as an empty string, so the later Html.fromHtml call gets text and an
     * empty title hides the title view in the confirm dialog.
     */
    public CommonDialogHelper setTitle(String defaultTitle) {
        this.defaultTitle = defaultTitle;
        if (defaultTitle == null) {
            this.defaultTitle = "";
        }
        return instance;
    }
    /**
     * Null becomes an empty string, leaving the button with no text rather than failing in
     * Html.fromHtml.
     */
    public CommonDialogHelper setFirstButtonText(String firstButtonDefault) {
        this.firstButtonDefault = firstButtonDefault;
        if (firstButtonDefault == null) {
            this.firstButtonDefault = "";
        }
        return instance;
    }

    public CommonDialogHelper setSecButtonText(String secButtonDefault) {
        this.secButtonDefault = secButtonDefault;
        if (secButtonDefault == null) {
            this.secButtonDefault = "";
        }
        return instance;
    }

    public CommonDialogHelper setMsgContent(String msgContent) {
        this.msgContent = msgContent;
        if (msgContent == null) {
            this.msgContent = "";
        }
        return instance;
    }

    public CommonDialogHelper setSingleLine(boolean singleLine) {
        this.singleLine = singleLine;
        return instance;
    }

    public CommonDialogHelper setContentSize(int contentSize) {
        this.contentSize = contentSize;
        return instance;
    }

    public CommonDialogHelper setTitleSize(int titleSize) {
        this.titleSize = titleSize;
        return instance;
    }

    /**
     * The callback is handed to the next dialog built; the confirm dialog's dismiss listener
     * clears it again, so it must be set before each confirm show.
     */
    public CommonDialogHelper setCallBackListener(IDialogButtonOnClickListener dialogButtonOnClickListener) {
        this.dialogButtonOnClickListener = dialogButtonOnClickListener;
        return instance;
    }

    /**
     * canCancel[0], if given, sets both cancel modes, and canCancel[1] sets whether a button press
     * closes the dialogs, defaulting to true. Example: show(true, false) gives a dialog closed by
     * the back key or an outside touch whose buttons only run the callback.
     */
    public void show(boolean... canCancel) {
        confirmDialog = createConfirmAlert(canCancel.length > 1 ? canCancel[1] : true, firstButtonDefault, secButtonDefault, dialogButtonOnClickListener);
        if (canCancel.length > 0) {
            confirmDialog.setCancelable(canCancel[0]);
            confirmDialog.setCanceledOnTouchOutside(canCancel[0]);
        }
        // Tracked so that dismissAllDialog can close it together with any other open alert.
        customDialogList.add(confirmDialog);

    }

    /**
     * Single-button dialogs only ever call firstButtonClick; secButtonClick comes only from the
     * confirm dialog's second button.
     */
    public interface IDialogButtonOnClickListener {
        void firstButtonClick();

        void secButtonClick();
    }

    /**
     * The button texts come in as parameters, while the content and title are read from the
     * fields. The view fields are overwritten here, so only the newest confirm dialog's views are
     * reachable through them.
     */
    public CustomDialog createConfirmAlert(final boolean autoDismiss,
                                           String firstButtonDefault,
                                           String secButtonDefault,
                                           final IDialogButtonOnClickListener... listener) {
        // Inflated with the application context and no parent; the views get their window only
        // when showDialog sets them as content.
        View inflate = LayoutInflater.from(Utils.getContext()).inflate(R.layout.comm_alert_dialog, null);
        tvFirstButton = inflate.findViewById(R.id.tvFirstButton);
        tvSecButton = inflate.findViewById(R.id.tvSecButton);
        tvDialogTitle = inflate.findViewById(R.id.tvDialogTitle);  //标题
        tvDialogContent = inflate.findViewById(R.id.tvDialogContent);  //内容
        tvFirstButton.setOnClickListener(new BaseNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // With autoDismiss the dialogs close first and the callback runs afterwards, so
                // the callback can open a new dialog without it being dismissed right away.
                if (autoDismiss) {
                    dissmissDialog();
                }
                // The listener array was captured when the dialog was built, so clearing
                // dialogButtonOnClickListener later does not stop this call.
                if (listener != null && listener.length > 0 && listener[0] != null) {
                    listener[0].firstButtonClick();
                }
            }
        });
        tvSecButton.setOnClickListener(new BaseNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (autoDismiss) {
                    dissmissDialog();
                }
                if (listener != null && listener.length > 0 && listener[0] != null) {
                    listener[0].secButtonClick();
                }
            }
        });
        // showDialog already shows the dialog, so the texts and colours below are set on a visible
        // dialog.
        CustomDialog showDialog = showDialog(inflate);
        showDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Restores the text defaults and drops the shared callback, so the next dialog
                // does not inherit this one's settings.
                resetTextValue();
                dialogButtonOnClickListener=null;
            }
        });
        tvFirstButton.setText(Html.fromHtml(firstButtonDefault));
        tvSecButton.setText(Html.fromHtml(secButtonDefault));
        tvDialogContent.setText(Html.fromHtml(msgContent));
        tvDialogTitle.setText(Html.fromHtml(defaultTitle));
        // With no title the content is drawn darker as the main text; with a title it is drawn
        // lighter below it.
        if (TextUtils.isEmpty(defaultTitle)) {
            tvDialogContent.setTextColor(Color.parseColor("#333333"));
            tvDialogTitle.setVisibility(View.GONE);
        }else{
            tvDialogContent.setTextColor(Color.parseColor("#999999"));
            tvDialogTitle.setVisibility(View.VISIBLE);
        }
        if (titleSize != 0) {
            tvDialogTitle.setTextSize(titleSize);
        }
        if (contentSize != 0) {
            tvDialogContent.setTextSize(contentSize);
        }

        return showDialog;
    }

    private IDialogButtonOnClickListener dialogButtonOnClickListener;

    /**
     * Closes the confirm dialog and then every other tracked alert, including single-button ones.
     * Exceptions are caught and printed so a dialog whose activity is gone does not crash the
     * caller.
     */
    public void dissmissDialog() {
        try {
            // The view fields are dropped before the dialog closes, so later writes through them
            // would hit a null reference until a new dialog is built.
            tvDialogTitle = null;
            tvFirstButton = null;
            tvSecButton = null;
            tvDialogContent = null;
            if (confirmDialog != null) {
                confirmDialog.onDetachedFromWindow();
            }
            // Dismiss is attempted only while the dialog still has a window and is showing.
            if ( confirmDialog!=null && confirmDialog.getWindow()!=null && confirmDialog.isShowing()) {
                resetTextValue();
                confirmDialog.dismiss();
            }
            confirmDialog = null;
            dismissAllDialog();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the initial field values, so a dialog built after a reset keeps the layout's own
     * text sizes.
     */
    public void resetTextValue() {
        // Defaults match the field initialisers; singleLine and the callback are not touched here.
        setMsgContent("");
        setFirstButtonText("取消");
        setSecButtonText("确认");
        setTitleSize(0);
        setContentSize(0);
        setTitle("");
    }

    /**
     * Shows the dialog before giving it content, so callers fill views on a live dialog. If the
     * top activity is finishing, the dialog is attached to the second activity instead, since a
     * finishing activity cannot host it.
     */
    public CustomDialog showDialog(View inflate) {
        Activity topActivity = ContextMessage.getTopActivity();
        if (topActivity.isFinishing()) {
            topActivity = ContextMessage.getSecondActivity();
        }
        weakReference = new WeakReference<>(topActivity);
        CustomDialog showDialog = new CustomDialog(weakReference.get());
        // A dialog closed by the back key or an outside touch is no longer tracked.
        showDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                customDialogList.remove(dialog);
            }
        });
        showDialog.show();
        Window dialogWindow = showDialog.getWindow();
        // setContentView comes after show(), so the window already exists when the inflated layout
        // is placed into it.
        dialogWindow.setContentView(inflate);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Clearing this flag lets the dialog's window interact with the input method, for example
        // to show a keyboard for a text field.
        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
        // Dims what is behind the dialog to 20% darkness.
        dialogWindow.setDimAmount(0.2f);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // With centre gravity a negative y moves the window up, here 20 pixels above the centre of
        // the screen.
        lp.y = -20;
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);
        return showDialog;
    }

    /**
     * Unlike showDialog, this does not show the dialog and sets no dim amount; showProgress shows
     * it. It returns null when neither the top activity nor AppManager's current activity exists.
     */
    public CustomDialog showDialogProgress(View inflate) {
        Activity activity = ContextMessage.getTopActivity();
        weakReference = new WeakReference<>(activity);
        // The weak reference is read right away, so a null here means there was no top activity to
        // begin with.
        if (weakReference.get() == null) {
            activity = AppManager.getAppManager().currentActivity();
            weakReference = new WeakReference<>(activity);

            if (weakReference.get() == null) {
                return null;
            }
        }
        CustomDialog showDialog = new CustomDialog(weakReference.get());
        Window dialogWindow = showDialog.getWindow();
        dialogWindow.setContentView(inflate);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.y = -20;
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);
        return showDialog;
    }

    /**
     * Only one single-button dialog is kept. Any one still showing is dismissed first.
     * canCancel[0], if given, sets both cancel modes.
     */
    public void showSingleDialog(boolean... canCancel) {
        try {
            if ( singleConfirmDialog!=null && singleConfirmDialog.getWindow()!=null && singleConfirmDialog.isShowing()) {
                singleConfirmDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each single-button variant reuses singleConfirmDialog and the tvSingle view fields, so
        // only the newest one can be updated through them.
        singleConfirmDialog = createSingleBtnDialog(dialogButtonOnClickListener);
        if (canCancel.length > 0) {
            singleConfirmDialog.setCanceledOnTouchOutside(canCancel[0]);
            singleConfirmDialog.setCancelable(canCancel[0]);
        }
        // Content size and texts are applied after the dialog is shown, reading the shared fields;
        // the button text comes from firstButtonDefault.
        tvSingleDialogContent.setSingleLine(singleLine);
        if (contentSize != 0) {
            tvSingleDialogContent.setTextSize(contentSize);
        }
        tvSingleBtn.setText(Html.fromHtml(firstButtonDefault));
        tvSingleDialogContent.setText(Html.fromHtml(msgContent));
        customDialogList.add(singleConfirmDialog);
    }

    /**
     * Same as the one-argument showSingleDialog, but built from the comm_singlebtn_dialog layout.
     */
    public void showSingleDialog480(boolean... canCancel) {
        try {
            if ( singleConfirmDialog!=null && singleConfirmDialog.getWindow()!=null && singleConfirmDialog.isShowing()) {
                singleConfirmDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        singleConfirmDialog = createSingleBtnDialog(R.layout.comm_singlebtn_dialog,dialogButtonOnClickListener);
        if (canCancel.length > 0) {
            singleConfirmDialog.setCanceledOnTouchOutside(canCancel[0]);
            singleConfirmDialog.setCancelable(canCancel[0]);
        }
        tvSingleDialogContent.setSingleLine(singleLine);
        if (contentSize != 0) {
            tvSingleDialogContent.setTextSize(contentSize);
        }
        tvSingleBtn.setText(Html.fromHtml(firstButtonDefault));
        tvSingleDialogContent.setText(Html.fromHtml(msgContent));
        customDialogList.add(singleConfirmDialog);
    }

    /**
     * 单按钮的对话框
     */
    public CustomDialog createSingleBtnDialog(final IDialogButtonOnClickListener... listener) {
        View inflate = LayoutInflater.from(Utils.getContext()).inflate(R.layout.comm_network_dialog, null);
        tvSingleBtn = inflate.findViewById(R.id.tvConfirm);
        tvSingleDialogContent = inflate.findViewById(R.id.tvKown);
        tvSingleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing comes before the callback, so a dialog opened from the callback
                // survives.
                dissmissSingleDialog();
                if (listener != null && listener.length > 0 && listener[0] != null) {
                    listener[0].firstButtonClick();
                }
            }
        });
        return showDialog(inflate);
    }

    /**
     * 单按钮的对话框
     * @param layoutId 布局id
     */
    public CustomDialog createSingleBtnDialog(int layoutId,final IDialogButtonOnClickListener... listener) {
        View inflate = LayoutInflater.from(Utils.getContext()).inflate(layoutId, null);
        tvSingleBtn = inflate.findViewById(R.id.tvConfirm);
        tvSingleDialogContent = inflate.findViewById(R.id.tvKown);
        tvSingleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dissmissSingleDialog();
                if (listener != null && listener.length > 0 && listener[0] != null) {
                    listener[0].firstButtonClick();
                }
            }
        });
        return showDialog(inflate);
    }

    /**
     * 对话框显示单行标题
     */
    public void showSingleLineDialog(boolean... canCancel) {
        try {
            if ( singleConfirmDialog!=null && singleConfirmDialog.getWindow()!=null && singleConfirmDialog.isShowing()) {
                singleConfirmDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        singleConfirmDialog = createSingleDialog(dialogButtonOnClickListener);
        if (canCancel.length > 0) {
            singleConfirmDialog.setCanceledOnTouchOutside(canCancel[0]);
            singleConfirmDialog.setCancelable(canCancel[0]);
        }
        tvSingleDialogContent.setSingleLine(singleLine);
        if (contentSize != 0) {
            tvSingleDialogContent.setTextSize(contentSize);
        }
        tvDialogTitle.setText(Html.fromHtml(defaultTitle));
        tvSingleBtn.setText(Html.fromHtml(firstButtonDefault));
        tvSingleDialogContent.setText(Html.fromHtml(msgContent));
        customDialogList.add(singleConfirmDialog);
    }
    /**
     * Detaches the button listener, restores the text defaults, drops the view references and
     * closes every tracked alert.
     */
    public void dissmissSingleLineDialog() {
        try {
            if (tvSingleBtn != null) {
                tvSingleBtn.setOnClickListener(null);
            }
            resetTextValue();
            tvDialogTitle = null;
            tvSingleBtn = null;
            tvSingleDialogContent = null;
            dismissAllDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 单按钮的Dialog
     */
    public CustomDialog createSingleDialog(final IDialogButtonOnClickListener... listener) {
        View inflate = LayoutInflater.from(Utils.getContext()).inflate(R.layout.comm_single_dialog, null);
        tvDialogTitle = inflate.findViewById(R.id.tvDialogTitle);
        tvSingleBtn = inflate.findViewById(R.id.tvConfirm);
        tvSingleDialogContent = inflate.findViewById(R.id.tvKown);

        tvSingleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dissmissSingleLineDialog();
                if (listener != null && listener.length > 0 && listener[0] != null) {
                    listener[0].firstButtonClick();
                }
            }
        });
        return showDialog(inflate);
    }

    /**
     * Does not call resetTextValue, so text settings from the closed dialog remain for the next
     * one.
     */
    public void dissmissSingleDialog() {
        try {
            if (tvSingleBtn != null) {
                tvSingleBtn.setOnClickListener(null);
            }
            tvSingleBtn = null;
            tvSingleDialogContent = null;
            dismissAllDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Any earlier progress dialog is hidden first. canCancel[0], if given, sets back-key cancel
     * only; touch-outside behaviour is left as it is.
     */
    public void showProgress(boolean... canCancel) {
        // Hiding first keeps at most one progress dialog referenced by progressDialog.
        hideProgress();
        progressDialog = createProgress();
        // Null means no activity was available to host the dialog.
        if (progressDialog == null) {
            return;
        }
        if (canCancel.length > 0) {
            progressDialog.setCancelable(canCancel[0]);
        }
        try {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        } catch (Exception ex) {
            // If showing fails, the half-shown dialog is dismissed instead of being left on
            // screen.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Returns the current progress dialog, or null if none was created or the last one was hidden
     * while showing.
     */
    public CustomDialog getDialog() {
        return progressDialog;
    }


    public CustomDialog createProgress() {
        View view = LayoutInflater.from(Utils.getContext())
                .inflate(R.layout.comment_process_dialog, null);
        CustomDialog customDialog = showDialogProgress(view);
        if (customDialog == null) {
            return null;
        }
        // Closing the progress dialog also restores the text defaults, so setters called before a
        // progress dialog closes are lost for the next alert.
        customDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                resetTextValue();
            }
        });
        return customDialog;
    }

    /**
     * 隐藏对话框
     */
    public void hideProgress() {
        if (progressDialog == null) {
            return;
        }
       try {
           // A dialog without a window cannot be dismissed, and its reference is kept.
           if(progressDialog.getWindow()==null){
               return;
           }
       // progressDialog is cleared only when it was showing; a created but hidden dialog stays
       // referenced.
       if (progressDialog != null && progressDialog.isShowing()) {
           progressDialog.dismiss();
           progressDialog = null;
       }
       } catch (Exception e) {
           e.printStackTrace();
       }

    }

    /**
     * width is written straight into the root view's layout params, so it is in pixels. Unlike the
     * other variants, this one does not apply contentSize.
     */
    public void showSingleDialog(int width, boolean... canCancel) {

        try {
            if ( singleConfirmDialog!=null && singleConfirmDialog.getWindow()!=null && singleConfirmDialog.isShowing()) {
                singleConfirmDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        singleConfirmDialog = createSingleBtnDialog(dialogButtonOnClickListener);
        // The comm_network_dialog layout must have a view with id rl_dialog_root for this lookup
        // to succeed.
        View dialogRoot = singleConfirmDialog.findViewById(R.id.rl_dialog_root);
        dialogRoot.getLayoutParams().width = width;
        dialogRoot.setLayoutParams(dialogRoot.getLayoutParams());
        if (canCancel.length > 0) {
            singleConfirmDialog.setCanceledOnTouchOutside(canCancel[0]);
            singleConfirmDialog.setCancelable(canCancel[0]);
        }
        tvSingleDialogContent.setSingleLine(singleLine);
        tvSingleBtn.setText(Html.fromHtml(firstButtonDefault));
        tvSingleDialogContent.setText(Html.fromHtml(msgContent));
        customDialogList.add(singleConfirmDialog);
    }

    /**
     * Each dismiss is wrapped on its own, so one failing dialog does not stop the rest. dismiss(),
     * unlike cancel(), does not fire the cancel listener that removes entries, so the list is not
     * changed during the loop.
     */
    public void dismissAllDialog() {
        Iterator<CustomDialog> iterator = customDialogList.iterator();
        while (iterator.hasNext()) {
            CustomDialog next = iterator.next();
            if (next != null) {
                try {
                    next.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Cleared after the loop, so dialogs whose dismiss failed are no longer tracked either.
        customDialogList.clear();
    }
}
