/*
 * Drops clicks that arrive within 500 ms of the last accepted one.
 */
package com.xh.common.util;

import android.os.SystemClock;
import android.view.View;

/**
 * 防重复点击：间隔内的第二次点击不会到达 onNoDoubleClick
 */
public abstract class BaseNoDoubleClickListener implements View.OnClickListener {
    public static final int MIN_CLICK_DELAY_TIME = 500;
    /**
     * Starting at -500 lets the first click through even when elapsedRealtime is small; e.g.
     * clicks at 1000, 1300 and 1600 ms pass, drop, pass, because timing runs from the last
     * accepted click.
     */
    private long lastClickTime = -MIN_CLICK_DELAY_TIME;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            onNoDoubleClick(v);
        }
    }

    protected abstract void onNoDoubleClick(View v);
}
