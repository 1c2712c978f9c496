/*
 * Visits every descendant of a view group depth first, each parent before its children, without
 * visiting the root itself.
 */
package com.xh.common.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * 遍历布局中的所有子孙View
 */
public class ViewLooper {

    public static void loopChildren(ViewGroup parent, ViewChildLooper looper) {
        if (parent == null) {
            return;
        }
        // Example: a root holding A (with child A1) and B calls the looper on A, A1, B; a null
        // root visits nothing.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            looper.looperChild(child);
            if (child instanceof ViewGroup) {
                loopChildren((ViewGroup) child, looper);
            }
        }
    }

    public interface ViewChildLooper {
        void looperChild(View v);
    }
}
