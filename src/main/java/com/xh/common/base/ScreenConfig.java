/*
 * Works out once which of four board types the device is, from the build's incremental version
 * string, and maps that type to a fixed density that callers read through getUseDensity. Call init
 * before the getters; until then, getPlateType and getUseDensity both return -1. needWxLogin
 * checks the installed package list for two package names.
 */
package com.xh.common.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

public class ScreenConfig {
    /**
     * 大屏板子类型
     */
    public static final int TYPE_SANXING_P355C = 1;
    public static final int TYPE_SANXING_P200 = 2;
    public static final int TYPE_HUAEWEI = 3;
    public static final int TYPE_SANXING_P615C = 4;

    /**
     * 各板子使用的dp密度
     */
    private static final float DENSITY_SANXING_P355C = 1.0f;
    private static final float DENSITY_SANXING_P200 = 1.74f;
    private static final float DENSITY_HUAWEI = 1.5625f;
    private static final float DENSITY_SANXING_P615C = 1.46875f;

    private static boolean isInstallZhiTongYun = false;
    private static boolean isFoundZhiTongYun = false;
    /**
     * A value of -1 means init has not run yet, and init does its work only while the field still
     * holds -1.
     */
    private static int plateType = -1;

    /**
     * Holds -1 until init sets the density that matches the board type.
     */
    private static float nowUseDensity = -1;

    public static void init() {
        // This guard lets init be called any number of times; only the first call detects the
        // board.
        if (plateType != -1) {
            return;
        }
        //第一次进来要确认是哪种大屏板子
        plateType = initPlateType();
        Log.d("ScreenConfig", "init: plateType = " + plateType);
        switch (plateType) {
            case TYPE_HUAEWEI:
                nowUseDensity = DENSITY_HUAWEI;
                break;
            case TYPE_SANXING_P200:
                nowUseDensity = DENSITY_SANXING_P200;
                break;
            case TYPE_SANXING_P355C:
                nowUseDensity = DENSITY_SANXING_P355C;
                break;
            case TYPE_SANXING_P615C:
                nowUseDensity = DENSITY_SANXING_P615C;
                break;
            default:
                nowUseDensity = -1;
        }
    }

    public static boolean needWxLogin() {
        // Returns false as soon as either package is found, and true only when neither is
        // installed.
        if (isAppInstalled(XHApplication.getXhBaseApplication(), "com.xh.zhitongyuntv")) {
            return false;
        }
        if (isAppInstalled(XHApplication.getXhBaseApplication(), "com.xh.zhitongyuntch")) {
            return false;
        }
        return true;
    }

    /**
     * 判断相对应包名的App是否已经安装。
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        // Fetches the whole installed package list and compares names from the last entry to the
        // first; the match is exact and case-sensitive.
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        //通过pinfo获取到AppInfo实体相关信息
        for (int i = pinfo.size() - 1; i >= 0; i--) {
            if (packageName.equals(pinfo.get(i).packageName))
                return true;
        }

        return false;
    }

    public static int getPlateType() {
        return plateType;
    }

    public static float getUseDensity() {
        return nowUseDensity;
    }

    private static int initPlateType() {
        String bandVersion = getBasebandVersion();
        Log.d("ScreenConfig", "getPlateType: bandVersion = " + bandVersion);
        // A null or empty string falls back to TYPE_SANXING_P355C, the same as a string that
        // matches no marker.
        if (TextUtils.isEmpty(bandVersion)) {
            return TYPE_SANXING_P355C;
        } else if (bandVersion.contains("P355C")) {
            return TYPE_SANXING_P355C;
        } else if (bandVersion.contains("P200")) {
            return TYPE_SANXING_P200;
        } else if (bandVersion.contains("1SP02")) {
            return TYPE_HUAEWEI;
        } else if (bandVersion.contains("P615C")) {
            return TYPE_SANXING_P615C;
        } else {
            return TYPE_SANXING_P355C;
        }
    }

    public static String getBasebandVersion() {
        // Reads Build.VERSION.INCREMENTAL, the build's incremental version string.
        return Build.VERSION.INCREMENTAL; //获取基带版本
    }
}
