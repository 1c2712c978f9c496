// Stand-in for the vendor SDK's (com.xh.xhcore) screen helper.
package com.xh.xhcore.common.util;

import com.xh.xhcore.common.base.XhBaseApplication;

public class XHScreenUtil {
    public static int getScreenWidth() {
        return XhBaseApplication.getXhBaseApplication().getResources().getDisplayMetrics().widthPixels;
    }
}
