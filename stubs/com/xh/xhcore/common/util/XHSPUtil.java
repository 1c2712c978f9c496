// Stand-in for the vendor SDK's (com.xh.xhcore) preference reader: the app's default SharedPreferences.
package com.xh.xhcore.common.util;

import android.content.Context;

import com.xh.xhcore.common.base.XhBaseApplication;

public class XHSPUtil {
    @SuppressWarnings("unchecked")
    public static <T> T get(String key, T defaultValue) {
        Context context = XhBaseApplication.getXhBaseApplication();
        Object value = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE)
                .getAll().get(key);
        return value == null ? defaultValue : (T) value;
    }
}
