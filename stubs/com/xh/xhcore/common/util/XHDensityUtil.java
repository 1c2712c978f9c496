// Stand-in for the vendor SDK's (com.xh.xhcore) text size helper.
package com.xh.xhcore.common.util;

import com.xh.xhcore.common.base.XhBaseApplication;

public class XHDensityUtil {
    public static float px2sp(float px) {
        return px / XhBaseApplication.getXhBaseApplication().getResources().getDisplayMetrics().scaledDensity;
    }
}
