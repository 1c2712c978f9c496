/*
 * Records open activities in creation order, newest last, and reports the top one and the one just
 * below it. ContextMessage adds each activity on create and removes it on destroy, so an activity
 * that is finishing but not yet destroyed still counts as the top.
 */
package com.xh.common.base;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开的Activity记录，由ContextMessage的生命周期回调维护，最后一个为栈顶
 */
public class AppManager {
    private static final AppManager sAppManager = new AppManager();
    private final List<Activity> activities = new ArrayList<>();

    public static AppManager getAppManager() {
        return sAppManager;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 栈顶的Activity，没有时返回null
     */
    public Activity topActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /**
     * 栈顶下面的Activity，没有时返回null
     */
    public Activity secondActivity() {
        // Example: with A, B, C recorded the size is 3, so index 1 gives B; fewer than two entries
        // give null.
        return activities.size() < 2 ? null : activities.get(activities.size() - 2);
    }

    public FragmentActivity currentActivity() {
        Activity activity = topActivity();
        return activity instanceof FragmentActivity ? (FragmentActivity) activity : null;
    }

    public void finishAllActivity() {
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
