/*
 * Extends the platform WebView with a switch that blocks all touch input, and swallows left and
 * right D-pad keys.
 */
package com.xh.common.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.xh.xhcore.common.util.DensityUtil;

public class X5WebView extends WebView {

    private boolean canOper = true;

    public boolean isCanOper() {
        return canOper;
    }

    public void setCanOper(boolean canOper) {
        this.canOper = canOper;
    }

    public X5WebView(Context context) {
        super(context);
    }

    public X5WebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public X5WebView(Context context, AttributeSet attributeSet, int defstyle) {
        super(context, attributeSet, defstyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (canOper) {
            return super.dispatchTouchEvent(event);
        }
        else {
            // Returning true reports the touch as handled, so the page never receives it.
            return true;
        }
    }

    @Override
    public void setOverScrollMode(int mode) {
        super.setOverScrollMode(mode);
        // Each call re-applies DensityUtil.setDefault when the context is an Activity.
        if (getContext() instanceof Activity) {
            DensityUtil.setDefault((Activity) getContext());
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Left and right D-pad keys are reported as handled and never reach the page.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
