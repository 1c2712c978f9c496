// Stand-in for the vendor SDK's (com.xh.xhcore) application base: reads the app config once,
// applies its density, keeps it for XHMicroServer's defaults and starts the log service on demand.
package com.xh.xhcore.common.base;

import android.app.Application;
import android.content.Context;

import com.xh.xhcore.common.config.BaseXHAppConfig;
import com.xh.xhcore.common.util.DensityUtil;

public abstract class XhBaseApplication extends Application {
    private static XhBaseApplication sInstance;
    protected Context mContext;
    private BaseXHAppConfig mAppConfig;

    public static XhBaseApplication getXhBaseApplication() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        mContext = this;
        mAppConfig = getAppConfig();
        if (mAppConfig != null) {
            DensityUtil.init(this, mAppConfig.getDensityConfigBuilder());
        }
        initRootUrlMap();
        if (isNeedInitLogManager()) {
            startLogcatService();
        }
    }

    public BaseXHAppConfig getXHAppConfig() {
        return mAppConfig;
    }

    public abstract boolean isNeedInitLogManager();

    public abstract String getC();

    public abstract String getM();

    public abstract String getS();

    protected abstract BaseXHAppConfig getAppConfig();

    public abstract void initRootUrlMap();

    public abstract void startLogcatService();

    public abstract boolean stopLogcatService();
}
