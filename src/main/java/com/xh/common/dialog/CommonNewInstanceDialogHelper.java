/*
 * Builds a two-button dialog from a fresh helper object on each getInstance call, so texts and
 * listener set in one chain never leak into another. Setters fill the fields and return the
 * helper; show() inflates the alert layout with the application context, fills it, and passes it
 * to CommonDialogHelper.showDialog, whose returned CustomDialog the buttons later close.
 */
package com.xh.common.dialog;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.xh.common.util.BaseNoDoubleClickListener;
import com.xh.common.util.Utils;
import com.xh.ztkt.R;

/**
 * 每次调用都新建的双按钮对话框，互不共享文字和回调
 */
public class CommonNewInstanceDialogHelper {
    private String title = "";
    private String firstButtonText = "取消";
    private String secButtonText = "确认";
    private IDialogButtonOnClickListener listener;

    public static CommonNewInstanceDialogHelper getInstance() {
        return new CommonNewInstanceDialogHelper();
    }

    public CommonNewInstanceDialogHelper setTitle(String title) {
        // Null becomes an empty string, as in the other text setters, so Html.fromHtml in show()
        // gets text.
        this.title = title == null ? "" : title;
        return this;
    }

    public CommonNewInstanceDialogHelper setFirstButtonText(String text) {
        this.firstButtonText = text == null ? "" : text;
        return this;
    }

    public CommonNewInstanceDialogHelper setSecButtonText(String text) {
        this.secButtonText = text == null ? "" : text;
        return this;
    }

    public CommonNewInstanceDialogHelper setCallBackListener(IDialogButtonOnClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * canCancel[0] 同时设置返回键和点击外部是否可取消
     */
    public void show(boolean... canCancel) {
        View inflate = LayoutInflater.from(Utils.getContext()).inflate(R.layout.comm_alert_dialog, null);
        TextView tvTitle = inflate.findViewById(R.id.tvDialogTitle);
        TextView tvFirst = inflate.findViewById(R.id.tvFirstButton);
        TextView tvSec = inflate.findViewById(R.id.tvSecButton);
        tvTitle.setText(Html.fromHtml(title));
        tvTitle.setVisibility(View.VISIBLE);
        // The content line is hidden, so only the title and the two buttons show.
        inflate.findViewById(R.id.tvDialogContent).setVisibility(View.GONE);
        tvFirst.setText(Html.fromHtml(firstButtonText));
        tvSec.setText(Html.fromHtml(secButtonText));
        final CustomDialog dialog = CommonDialogHelper.getInstance().showDialog(inflate);
        // With no argument the dialog keeps its default cancel behaviour; only the first value is
        // read, e.g. show(false) blocks both the back key and outside touches.
        if (canCancel.length > 0) {
            dialog.setCancelable(canCancel[0]);
            dialog.setCanceledOnTouchOutside(canCancel[0]);
        }
        // The dialog is dismissed before the callback, so it closes even if the callback throws,
        // and a null listener makes the button only close it. The no-double-click wrapper drops a
        // second tap within 500 ms.
        tvFirst.setOnClickListener(new BaseNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.firstButtonClick();
                }
            }
        });
        tvSec.setOnClickListener(new BaseNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.secButtonClick();
                }
            }
        });
    }

    public interface IDialogButtonOnClickListener {
        void firstButtonClick();

        void secButtonClick();
    }
}
