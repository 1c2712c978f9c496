// Stand-in for the vendor SDK's (com.xh.xhcore) logger: android.util.Log at or above the level,
// and the log file while LogcatService runs.
package com.xh.xhcore.common.util;

import android.util.Log;

import com.xh.logutils.LogLevel;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class XHLog {
    private static LogLevel sLevel = LogLevel.LOG_LEVEL_DEBUG;
    private static File sLogFile;

    public static void setLogLevel(LogLevel level) {
        sLevel = level;
    }

    public static synchronized void setLogFile(File file) {
        sLogFile = file;
    }

    public static void v(String tag, String msg) {
        log(LogLevel.LOG_LEVEL_VERBOSE, Log.VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        log(LogLevel.LOG_LEVEL_DEBUG, Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        log(LogLevel.LOG_LEVEL_INFO, Log.INFO, tag, msg);
    }

    public static void e(String tag, String msg) {
        log(LogLevel.LOG_LEVEL_ERROR, Log.ERROR, tag, msg);
    }

    private static void log(LogLevel level, int priority, String tag, String msg) {
        if (level.ordinal() < sLevel.ordinal()) {
            return;
        }
        Log.println(priority, tag, String.valueOf(msg));
        synchronized (XHLog.class) {
            if (sLogFile != null) {
                try (FileWriter writer = new FileWriter(sLogFile, true)) {
                    writer.write(tag + ": " + msg + "\n");
                } catch (IOException e) {
                    Log.e("XHLog", "write log failed", e);
                }
            }
        }
    }
}
