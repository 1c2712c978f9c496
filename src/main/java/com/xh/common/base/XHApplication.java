/*
 * Serves as the base Application. On creation it stores itself in a static field, sets up
 * ViewHandler and ContextMessage, registers a counter that logs foreground and background changes,
 * and creates a main-thread Handler. It then calls the toCreate hook unless isInterceptCreate
 * returns true. It supplies the values the XhBaseApplication parent asks for: a fixed "1500" for
 * getC, a user id and session set through setters, and whether to start the log manager, based on
 * the stored user's environment. It starts and stops a logcat capture service and passes memory
 * callbacks on to Glide.
 */
package com.xh.common.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.xh.common.log.MyLogcatService;
import com.xh.common.util.ContextMessage;
import com.xh.common.util.Utils;
import com.xh.common.util.ViewHandler;
import com.xh.logutils.LogLevel;
import com.xh.xhcore.common.base.XhBaseApplication;
import com.xh.xhcore.common.config.BaseXHAppConfig;
import com.xh.xhcore.common.service.LogcatService;
import com.xh.xhcore.common.util.XHLog;
import com.xuehai.provider.core.db.CPVDUserData;
import com.xuehai.provider.core.dto.CPVDUser;

/**
 * 在使用这个类时,如果需要特殊处理,则可以考虑继承这个类
 *
 */
public class XHApplication extends XhBaseApplication {

    /**
     * Bound to the main looper and null until onCreate runs.
     */
    public static Handler mMainHandler;

    /**
     * Set in onCreate and null before that, so getXHApplication returns null if called earlier.
     */
    private static XHApplication sXHApplication;

    private String mUserId;
    private String mSession;

    /**
     * 获取Application在创建完成需要对xhbaseapplication做属性变更时或作用的时候，调用这个方法
     *
     * @return
     */
    @Deprecated
    public static XHApplication getXHApplication() {
        return sXHApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The static instance is assigned before the hook runs, so code in toCreate can already
        // reach it through getXHApplication.
        sXHApplication = this;
        //初始化通用ViewHandler
        ViewHandler.initViewHandler();
        //初始化ContextMessage
        registerActivityLifecycleCallbacks(new ContextMessage());
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        mMainHandler = new Handler(Looper.getMainLooper());
        // isInterceptCreate returns false unless a subclass overrides it, so toCreate runs by
        // default.
        if (!isInterceptCreate()) {
            toCreate();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so Utils.init gets this instance before any
        // onCreate code.
        Utils.init(this);
    }

    /**
     * 在假如不是在onCreate中触发onCreate()方法，并且这个值返回true,那么可以不用调用toCreate(）方法，在不是真正的需要启动程序的时候
     *
     * @return
     */
    public boolean isInterceptCreate() {
        return false;
    }

    /**
     * 启动程序时调用
     */
    public void toCreate() {
    }

    @Override
    public boolean isNeedInitLogManager() {
        // Returns true only for a stored user whose environment equals 1; with no stored user it
        // returns false.
        CPVDUser user = CPVDUserData.getUser(this);
        if (user == null) {
            return false;
        } else {
            return user.getEnvironment() == 1;
        }
    }

    @Override
    public String getC() {
        return "1500";
    }

    @Override
    public String getM() {
        // Null until setUserId is called.
        return this.mUserId;
    }

    @Override
    public String getS() {
        // Null until setSession is called.
        return this.mSession;
    }

    @Override
    protected BaseXHAppConfig getAppConfig() {
        return null;
    }

    @Override
    public void initRootUrlMap() {
    }

    //日志采集
    @Override
    public void startLogcatService() {
        XHLog.setLogLevel(LogLevel.LOG_LEVEL_VERBOSE);
        // Sets the verbose log level on every call, even when the service is already running and
        // no new start happens.
        if (!LogcatService.isRunning()) {//判断服务是否运行中，如果运行中，将不执行
            try {
                // The Intent is kept so stopLogcatService can stop the same service; an
                // IllegalStateException from startService is caught and printed rather than
                // thrown.
                mLogcatServiceIntent = new Intent(mContext, MyLogcatService.class);
                startService(mLogcatServiceIntent);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    private Intent mLogcatServiceIntent;

    @Override
    public boolean stopLogcatService() {
        // Returns false when this instance never built the service Intent, for example when the
        // service was already running at start.
        if (mLogcatServiceIntent != null) {
            return stopService(mLogcatServiceIntent);
        }
        return false;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public void setSession(String session) {
        mSession = session;
    }

    /**
     * Counts started minus stopped activities. For example, A starts (1, logs foreground), B
     * starts (2), A stops (1), then B stops (0, logs background).
     */
    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        private int refCount = 0;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            refCount++;
            XHLog.d("xhhyj", "app :refCount:" + refCount);
            if (refCount == 1) {
                XHLog.d("xhhyj", "app :app 处于前台");
            }

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

            refCount--;
            XHLog.d("xhhyj", "app :refCount:" + refCount);
            if (refCount == 0) {
                XHLog.d("xhhyj", "app :app 处于后台");
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Logs destruction only if no activity is counted as started when this callback
            // arrives.
            if (refCount == 0) {
                XHLog.d("xhhyj", "app :app销毁");
            }
        }
    };

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Passes the trim level to Glide so its memory use follows the system's request.
        Glide.with(this).onTrimMemory(level);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Glide.with(this).onLowMemory();
    }

    //以下变量为当前课堂信息id和名称
    public static String classroomId = "";
    /**
     * These fields hold the current classroom's id and name, shared statically and starting as
     * empty strings.
     */
    public static String classroomName = "";
}
