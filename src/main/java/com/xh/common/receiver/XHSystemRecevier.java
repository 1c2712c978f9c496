/*
 * Logs screen-on and screen-off broadcasts received after register() is called.
 */
package com.xh.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.xh.common.log.HLog;
import com.xh.common.util.Utils;

/**
 * 系统广播（亮屏、灭屏）接收
 */
public class XHSystemRecevier extends BroadcastReceiver {
    private static final String TAG = "XHSystemRecevier";

    /**
     * Android delivers these actions only to receivers registered in code, not in the manifest;
     * this needs Utils.init first, and each call adds another receiver, so repeated calls log each
     * broadcast repeatedly.
     */
    public static void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        Utils.getContext().registerReceiver(new XHSystemRecevier(), filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        HLog.d(TAG, "onReceive: " + intent.getAction());
    }
}
