/*
 * A main-looper Handler made once; initViewHandler sets Utils.sHandler, and later calls keep the
 * first instance.
 */
package com.xh.common.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 通用的主线程Handler，Utils.sHandler 指向它
 */
public class ViewHandler extends Handler {

    private ViewHandler() {
        super(Looper.getMainLooper());
    }

    public static void initViewHandler() {
        if (Utils.sHandler == null) {
            Utils.sHandler = new ViewHandler();
        }
    }
}
