/*
 * Wraps a click listener so taps within 500 ms of the last accepted one are dropped; each call
 * makes its own wrapper with its own timer.
 */
package com.xh.common.util;

import android.view.View;

/**
 * 设置带防重复点击的点击监听
 */
public class OnClickHelper {

    public static void setOnClickListener(View view, final View.OnClickListener listener) {
        view.setOnClickListener(new BaseNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                listener.onClick(v);
            }
        });
    }
}
