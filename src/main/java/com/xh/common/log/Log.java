/*
 * Forwards tag and message unchanged to XHLog.i.
 */
package com.xh.common.log;

import com.xh.xhcore.common.util.XHLog;

/**
 * 日志输出，经由XHLog
 */
public class Log {
    public static void i(String tag, String msg) {
        XHLog.i(tag, msg);
    }
}
