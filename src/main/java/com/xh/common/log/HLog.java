/*
 * Forwards each tag and message unchanged to the XHLog method of the same name.
 */
package com.xh.common.log;

import com.xh.xhcore.common.util.XHLog;

/**
 * 日志输出，经由XHLog
 */
public class HLog {
    public static void d(String tag, String msg) {
        XHLog.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        XHLog.e(tag, msg);
    }

    public static void v(String tag, String msg) {
        XHLog.v(tag, msg);
    }
}
