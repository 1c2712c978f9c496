/*
 * Builds a configurable message dialog with a title, a content line and either one button or a
 * confirm/cancel pair, shown through the BaseDialogFragment hooks it overrides. Callers chain the
 * setters, which only store texts, colors, sizes, flags and callbacks in fields. initView later
 * copies those fields onto the views once mRootView exists. Only the width and height go into the
 * arguments Bundle: newInstance writes them, onCreate reads them back, and getDialogWidth and
 * getDialogHeight turn them into the window size. The other settings have to be made before the
 * dialog's view is built for them to show.
 */
package com.xh.common.widget;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.xh.common.base.BaseDialogFragment;
import com.xh.common.util.OnClickHelper;
import com.xh.common.util.Utils;
import com.xh.xhcore.common.util.XHDensityUtil;
import com.xh.xhcore.common.util.XHScreenUtil;
import com.xh.ztkt.R;

public class MessageDialogFragment extends BaseDialogFragment {
    private TextView tvTitle;
    private TextView tvContent;
    private TextView btnCancel;
    private TextView btnConfirm;
    private TextView btnSingle;

    /**
     * Default title, kept when setTitle gets an empty string; setTitleInfo with a string id other
     * than -1 replaces it.
     */
    private String title = "提示";
    private String content;
    private String confirmText;
    private String cancelText;
    private String singleBtnText;
    private boolean onCancelEnable;
    private boolean onTouchOutside;
    private boolean titleVisible;
    private boolean isSingleButton;
    private HintCancelCallback cancelCallback;
    private HintConfirmCallback confirmCallback;
    private HintSingleCallback singleCallback;
    /**
     * Colors and sizes stay 0 until a setter with a resource id other than -1 fills them. Sizes
     * are kept in sp because TextView.setTextSize(float) reads its argument as sp.
     */
    private int titleTextColor;
    private int contentTextColor;
    private int confirmBtnTextColor;
    private int cancelBtnTextColor;
    private int singleBtnTextColor;
    private float titleTextSize;
    private float contentTextSize;
    private float confirmTextSize;
    private float cancelTextSize;
    private float singleBtnTextSize;
    /**
     * Both stay 0 when no size was given; getDialogWidth and getDialogHeight treat 0 as "use the
     * default".
     */
    private float dialogWidth;
    private float dialogHeight;

    /**
     * Passes both ints through Utils.getDimension and stores the results as floats under the keys
     * onCreate reads. The size therefore lives in the fragment's arguments, not only in fields.
     */
    public static MessageDialogFragment newInstance(int dialogWidth, int dialogHeight) {
        MessageDialogFragment messageDialogFragment = new MessageDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putFloat("dialogWidth", Utils.getDimension(dialogWidth));
        bundle.putFloat("dialogHeight", Utils.getDimension(dialogHeight));
        messageDialogFragment.setArguments(bundle);
        return messageDialogFragment;
    }

    public MessageDialogFragment setTitleVisible(boolean titleVisible) {
        this.titleVisible = titleVisible;
        return this;
    }

    public MessageDialogFragment setOnConfirmBtnText(String confirmBtnText) {
        this.confirmText = confirmBtnText;
        return this;
    }

    public MessageDialogFragment setOnSingleText(String singleText) {
        this.singleBtnText = singleText;
        return this;
    }

    public MessageDialogFragment setOnCancelBtnText(String cancelBtnText) {
        this.cancelText = cancelBtnText;
        return this;
    }

    /**
     * Chooses which ViewStub initView inflates. It must be set before the view is created, because
     * initView reads it only once.
     */
    public MessageDialogFragment setIsSingleButton(boolean isSingleButton) {
        this.isSingleButton = isSingleButton;
        return this;
    }

    public MessageDialogFragment setOnTouchOutside(boolean onTouchOutside) {
        this.onTouchOutside = onTouchOutside;
        return this;
    }

    /**
     * Returns the flag from setOnTouchOutside for the base class; it is false unless set.
     */
    @Override
    protected boolean getOnCancelTouchOutside() {
        return onTouchOutside;
    }

    public MessageDialogFragment setOnCancelEnable(boolean onCancelEnable) {
        this.onCancelEnable = onCancelEnable;
        return this;
    }

    /**
     * Returns the flag from setOnCancelEnable; it is false unless set.
     */
    @Override
    protected boolean getOnCancelEnable() {
        return onCancelEnable;
    }

    /**
     * An empty string keeps the current title. A null title throws NullPointerException from
     * isEmpty.
     */
    public MessageDialogFragment setTitle(String title) {
        if (!title.isEmpty()) {
            this.title = title;
        }
        return this;
    }

    /**
     * An id of -1 skips its part, so setTitleInfo(-1, colorId, -1) changes only the color. The
     * size resource is read in pixels and converted to sp with px2sp.
     */
    public MessageDialogFragment setTitleInfo(int titleStringId, int titleColorId, int titleSizeId) {
        Resources re = Utils.getContext().getResources();

        if (titleStringId != -1) {
            title = Utils.getContext().getString(titleStringId);
        }

        if (titleColorId != -1) {
            titleTextColor = re.getColor(titleColorId);
        }

        if (titleSizeId != -1) {
            titleTextSize = XHDensityUtil.px2sp(re.getDimension(titleSizeId));
        }
        return this;
    }

    /**
     * Stores the string as given, null included. Color and size follow the same -1 skip rule as
     * the id-based overload, here read through the Utils helpers.
     */
    public MessageDialogFragment setContentInfo(String content, int contentColorId, int contentSizeId) {
        this.content = content;
        if (contentColorId != -1) {
            contentTextColor = Utils.getColor(contentColorId);
        }

        if (contentSizeId != -1) {
            contentTextSize = XHDensityUtil.px2sp(Utils.getDimension(contentSizeId));
        }
        return this;
    }

    public MessageDialogFragment setContentInfo(int contentStringId, int contentColorId, int contentSizeId) {
        Resources re = Utils.getContext().getResources();
        if (contentStringId != -1) {
            content = Utils.getContext().getString(contentStringId);
        }

        if (contentColorId != -1) {
            contentTextColor = re.getColor(contentColorId);
        }

        if (contentSizeId != -1) {
           contentTextSize = XHDensityUtil.px2sp(re.getDimension(contentSizeId));
        }
        return this;
    }

    /**
     * Resolves the six ids one by one, and each -1 leaves its field unchanged. The results reach a
     * button only if initView finds that button's text non-empty.
     */
    public MessageDialogFragment setOnDoubleBtnTextInfo(int confirmTextId, int confirmTextColorId, int confirmTextSizeId
            , int cancelTextId, int cancelTextColorId, int cancelTextSizeId) {
        Resources re = Utils.getContext().getResources();
        if (confirmTextId != -1) {
            confirmText = Utils.getContext().getString(confirmTextId);
        }

        if (cancelTextId != -1) {
            cancelText = Utils.getContext().getString(cancelTextId);
        }

        if (confirmTextColorId != -1) {
            confirmBtnTextColor = re.getColor(confirmTextColorId);
        }
        if (cancelTextColorId != -1) {
            cancelBtnTextColor = re.getColor(cancelTextColorId);
        }

        if (confirmTextSizeId != -1) {
            confirmTextSize = XHDensityUtil.px2sp(re.getDimension(confirmTextSizeId));
        }
        if (cancelTextSizeId != -1) {
            cancelTextSize = XHDensityUtil.px2sp(re.getDimension(cancelTextSizeId));
        }

        return this;
    }

    /**
     * Same -1 skip rule as setOnDoubleBtnTextInfo, for the button shown when isSingleButton is
     * true.
     */
    public MessageDialogFragment setOnSingleBtnTextInfo(int singleBtnTextId, int singleBtnTextColorId
            , int singleBtnTextSizeId) {
        Resources re = Utils.getContext().getResources();
        if (singleBtnTextId != -1) {
            singleBtnText = Utils.getContext().getString(singleBtnTextId);
        }

        if (singleBtnTextColorId != -1) {
            singleBtnTextColor = re.getColor(singleBtnTextColorId);
        }

        if (singleBtnTextSizeId != -1) {
            singleBtnTextSize = XHDensityUtil.px2sp(re.getDimension(singleBtnTextSizeId));
        }
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was created without newInstance. The size fields
        // then stay 0 and the defaults below apply.
        if (getArguments() != null) {
            dialogWidth = getArguments().getFloat("dialogWidth");
            dialogHeight = getArguments().getFloat("dialogHeight");
        }
    }

    @Override
    protected int getRootViewLayout() {
        return R.layout.layout_message_dialog_fragment;
    }

    @Override
    protected int getDialogWidth() {
        // A width of 0 falls back to 60% of the screen width; for example, 1920 px gives (int)
        // 1152.0 = 1152. Any other value is truncated to int.
        return dialogWidth == 0 ? (int) (XHScreenUtil.getScreenWidth() * 0.6) : (int) dialogWidth;
    }

    @Override
    protected int getDialogHeight() {
        // A height of 0 lets the dialog wrap its content.
        return dialogHeight == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) dialogHeight;
    }

    @Override
    protected void initView() {
        tvTitle = mRootView.findViewById(R.id.tv_hint_dialog_title);
        tvTitle.setVisibility(titleVisible ? View.VISIBLE : View.GONE);
        tvContent = mRootView.findViewById(R.id.tv_hint_dialog_content);
        tvTitle.setText(title);
        tvTitle.setTextColor(titleTextColor);
        tvTitle.setTextSize(titleTextSize);
        tvContent.setText(content);
        tvContent.setTextColor(contentTextColor);
        tvContent.setTextSize(contentTextSize);

        if (isSingleButton) {
            // Only one of the two stubs is inflated. The button ids looked up next exist only
            // after inflate() has added the stub's layout.
            ViewStub singleStub = mRootView.findViewById(R.id.vs_single_button);
            singleStub.inflate();
            btnSingle = mRootView.findViewById(R.id.tv_single);
            btnSingle.setText(singleBtnText);
            btnSingle.setTextColor(singleBtnTextColor);
            btnSingle.setTextSize(singleBtnTextSize);
            OnClickHelper.setOnClickListener(btnSingle, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (singleCallback != null) {
                        singleCallback.onClick();
                    }
                    // dismissAllowingStateLoss closes the dialog even after the host has saved its
                    // state, where dismiss() would throw IllegalStateException.
                    dismissAllowingStateLoss();
                }
            });
        } else {
            ViewStub doubleStub = mRootView.findViewById(R.id.vs_double_button);
            doubleStub.inflate();
            btnCancel = mRootView.findViewById(R.id.btn_hint_dialog_cancle);
            btnConfirm = mRootView.findViewById(R.id.btn_hint_dialog_confirm);

            // Text, color and size are applied only for a non-null, non-empty label; otherwise the
            // button keeps what the inflated layout gives it.
            if (!"".equals(confirmText) && confirmText != null) {
                btnConfirm.setText(confirmText);
                btnConfirm.setTextColor(confirmBtnTextColor);
                btnConfirm.setTextSize(confirmTextSize);
            }

            if (!"".equals(cancelText) && cancelText != null) {
                btnCancel.setText(cancelText);
                btnCancel.setTextColor(cancelBtnTextColor);
                btnCancel.setTextSize(cancelTextSize);
            }
            // A confirm click runs the callback but does not dismiss, so the dialog stays open
            // until something else closes it.
            OnClickHelper.setOnClickListener(btnConfirm, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (confirmCallback != null) {
                        confirmCallback.onClick();
                    }
                }
            });

            // Cancel always dismisses after its callback, even when no callback was set.
            OnClickHelper.setOnClickListener(btnCancel, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (cancelCallback != null) {
                        cancelCallback.onClick();
                    }
                    dismissAllowingStateLoss();
                }
            });
        }
    }

    /**
     * One callback per button role; a null callback is skipped when the click happens.
     */
    public interface HintConfirmCallback {
        void onClick();
    }

    public interface HintSingleCallback {
        void onClick();
    }

    public interface HintCancelCallback {
        void onClick();
    }

    /**
     * Callbacks are read from their fields at click time, so they can be set or replaced after the
     * dialog is shown.
     */
    public MessageDialogFragment setOnConfirmClickListener(HintConfirmCallback hintConfirmCallback) {
        this.confirmCallback = hintConfirmCallback;
        return this;
    }

    public MessageDialogFragment setOnCancelClickListener(HintCancelCallback hintCancelCallback) {
        this.cancelCallback = hintCancelCallback;
        return this;
    }

    public MessageDialogFragment setOnSingleClickListener(HintSingleCallback hintSingleCallback) {
        this.singleCallback = hintSingleCallback;
        return this;
    }

    @Override
    protected boolean isNeedHeadView() {
        return false;
    }

    /**
     * Connectivity changes have no effect on this dialog.
     */
    @Override
    protected void netWorkChange(boolean isConnect, int netType) {

    }
}
