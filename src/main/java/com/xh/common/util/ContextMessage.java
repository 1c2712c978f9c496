/*
 * Once registered as activity lifecycle callbacks, it records each activity in AppManager on
 * create and removes it on destroy, so the top is the newest one still alive, not necessarily the
 * resumed one. It also dispatches key and value messages on the main thread to each registered
 * object by calling its onMsgEvent(String, Object) through reflection.
 */
package com.xh.common.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.xh.common.base.AppManager;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 记录打开的Activity（AppManager），并把消息在主线程分发给注册对象的 onMsgEvent(String, Object)
 */
public class ContextMessage implements Application.ActivityLifecycleCallbacks {
    /**
     * Copy-on-write lets receivers register or unregister during a dispatch; the loop keeps seeing
     * the list as it was when it began.
     */
    private static final List<Object> sReceivers = new CopyOnWriteArrayList<>();
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static Activity getTopActivity() {
        return AppManager.getAppManager().topActivity();
    }

    public static Activity getSecondActivity() {
        return AppManager.getAppManager().secondActivity();
    }

    public static void register(Object receiver) {
        if (!sReceivers.contains(receiver)) {
            sReceivers.add(receiver);
        }
    }

    public static void unRegister(Object receiver) {
        sReceivers.remove(receiver);
    }

    public static void sendMsg(final String key, final Object value) {
        // Posting to the main looper runs receivers on the main thread whatever thread sends,
        // after the messages already queued there.
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Object receiver : sReceivers) {
                    try {
                        // getMethod finds only public methods, so a receiver without a public
                        // onMsgEvent(String, Object), or one whose method throws, is logged and
                        // skipped without stopping the others.
                        Method method = receiver.getClass().getMethod("onMsgEvent", String.class, Object.class);
                        method.invoke(receiver, key, value);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        AppManager.getAppManager().addActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        AppManager.getAppManager().removeActivity(activity);
    }
}
