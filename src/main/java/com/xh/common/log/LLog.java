/*
 * Forwards tag and message unchanged to XHLog.d.
 */
package com.xh.common.log;

import com.xh.xhcore.common.util.XHLog;

/**
 * 日志输出，经由XHLog
 */
public class LLog {
    public static void d(String tag, String msg) {
        XHLog.d(tag, msg);
    }
}
