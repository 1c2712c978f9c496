/*
 * Holds the Application given to init and reads colors, dimensions, strings and the version code
 * through it; every getter needs init to have run first. It also holds the main-thread handler
 * that ViewHandler fills in.
 */
package com.xh.common.util;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

import androidx.core.content.ContextCompat;

/**
 * 全局上下文和资源读取
 */
public class Utils {
    private static Application sApplication;

    /**
     * 主线程Handler，由ViewHandler.initViewHandler()创建
     */
    public static Handler sHandler;

    public static void init(Application application) {
        sApplication = application;
    }

    public static Context getContext() {
        return sApplication;
    }

    public static int getColor(int colorId) {
        return ContextCompat.getColor(sApplication, colorId);
    }

    public static float getDimension(int dimenId) {
        return sApplication.getResources().getDimension(dimenId);
    }

    public static String getString(int stringId) {
        return sApplication.getString(stringId);
    }

    /**
     * 当前包的版本号，读取失败时返回""
     */
    public static String getAppVersionCode() {
        try {
            // getLongVersionCode puts any major part in the high 32 bits; e.g. a plain code of 7
            // gives "7".
            return String.valueOf(sApplication.getPackageManager()
                    .getPackageInfo(sApplication.getPackageName(), 0).getLongVersionCode());
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
