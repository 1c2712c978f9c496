// Stand-in for the vendor SDK's (com.xh.xhcore) log collection service: while it runs, XHLog lines
// are appended to files/xhlog.txt of the app.
package com.xh.xhcore.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.xh.xhcore.common.util.XHLog;

import java.io.File;

public class LogcatService extends Service {
    private static volatile boolean sRunning;

    public static boolean isRunning() {
        return sRunning;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sRunning = true;
        XHLog.setLogFile(new File(getFilesDir(), "xhlog.txt"));
    }

    @Override
    public void onDestroy() {
        XHLog.setLogFile(null);
        sRunning = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
