/*
 * Dialog without a title bar; the feature is requested in the constructor because Android requires
 * it before any content is set.
 */
package com.xh.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * 无标题的对话框，内容由调用方设置
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
