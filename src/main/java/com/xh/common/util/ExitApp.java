/*
 * Asks the recorded activities to finish, then kills the process at once, so their onDestroy may
 * never run.
 */
package com.xh.common.util;

import android.os.Process;

import com.xh.common.base.AppManager;

/**
 * 退出应用：关闭所有Activity并结束进程
 */
public class ExitApp {

    public static void exitApp() {
        AppManager.getAppManager().finishAllActivity();
        Process.killProcess(Process.myPid());
    }
}
