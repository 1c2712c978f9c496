/*
 * Swallows a whole touch gesture when its down event comes within 500 ms of the last accepted
 * down.
 */
package com.xh.common.widget;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * 防连点：距上次接受的点按太近的点按被整个吞掉
 */
public class DelayContinuousTouchListener implements View.OnTouchListener {
    public static final int DELAY_TIME = 500;
    private long lastAcceptTime = -DELAY_TIME;
    private boolean swallowing;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            long now = SystemClock.elapsedRealtime();
            swallowing = now - lastAcceptTime < DELAY_TIME;
            if (!swallowing) {
                lastAcceptTime = now;
            }
        }
        // Move and up events reuse the down's decision; returning true keeps the view from
        // handling them, so a swallowed tap never clicks. E.g. downs at 1000 and 1200 ms: the
        // second is swallowed and 1000 stays the reference.
        return swallowing;
    }
}
