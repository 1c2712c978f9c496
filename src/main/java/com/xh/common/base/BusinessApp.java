/*
 * Application subclass whose onCreate starts network monitoring, registers the system receiver,
 * sets the platform's hidden-API warning flag and stores itself in a static context. On Android 9
 * and above a ConnectivityManager callback turns network availability changes into
 * "net_work_status" messages carrying 1 or -1, which the fragment bases receive through
 * onMsgEvent. getAppConfig supplies fixed settings for the core framework, including a
 * per-environment server map chosen from the stored user's environment.
 */
package com.xh.common.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

import com.xh.common.log.HLog;
import com.xh.common.receiver.XHSystemRecevier;
import com.xh.common.util.ContextMessage;
import com.xh.common.util.Utils;
import com.xh.xhcore.common.config.BaseXHAppConfig;
import com.xh.xhcore.common.config.DensityAdaptationMode;
import com.xh.xhcore.common.config.DensityConfigBuilder;
import com.xh.xhcore.common.config.IXHAppConfig;
import com.xh.xhcore.common.config.TinkerConfig;
import com.xh.xhcore.common.config.WholeLinkEnvironment;
import com.xh.xhcore.common.http.strategy.HttpConst;
import com.xuehai.provider.core.db.CPVDUserData;
import com.xuehai.provider.core.dto.CPVDUser;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class BusinessApp extends XHApplication {
    private static final String TAG = "";

    /**
     * Assigned at the end of onCreate, so it is still null during super.onCreate and the calls
     * that precede the assignment.
     */
    public static  Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        initNetWokInfoList();
        XHSystemRecevier.register();
        closeAndroidPDialog();
        mContext=this;
    }

    /**
     * Android 9.0及以上注册网络状态回调，通过ContextMessage通知网络变化
     */
    void initNetWokInfoList() {
        // Below API 28 this method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            NetworkRequest networkRequest = new NetworkRequest.Builder().build();
            ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return;
            }
            // onAvailable sends 1 and onLost sends -1; receivers treat any value other than -1 as
            // connected, so no network type is passed on. The callbacks arrive on a
            // ConnectivityManager thread, whose name the log line records.
            connectivityManager.requestNetwork(networkRequest, new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(@NonNull Network network) {
                    super.onAvailable(network);
                    ContextMessage.sendMsg("net_work_status", 1);
                    HLog.d("BusinessApp", "网络连接: 线程" + Thread.currentThread().getName());
                }

                @Override
                public void onLost(@NonNull Network network) {
                    super.onLost(network);
                    ContextMessage.sendMsg("net_work_status", -1);
                    HLog.d("BusinessApp", "网络发生了改变" + "   当前网络状态:" + -1);
                }
            });
        }
    }



    @Override
    protected BaseXHAppConfig getAppConfig() {
        // Most of these overrides return constants; only getMicroServerDefaultMap and
        // getDensityConfigBuilder compute their result.
        return new BaseXHAppConfig() {
            @Override
            public String getAppId() {
                return "CA003001";
            }

            @Override
            public int getAppRoleType() {
                return 1;
            }

            @Override
            public boolean isAppBuildTypeDebug() {
                return false;
            }


            @Override
            public Map<String, String> getMicroServerDefaultMap() {
                // Reads the stored user on each call, and with no user the map is empty.
                // Environment 1 fills one set of values, 2 and 3 share another, and any other
                // value maps both keys to empty strings.
                Map<String, String> map = new HashMap<>();
                CPVDUser user = CPVDUserData.getUser(Utils.getContext());
                Log.d(TAG, "getMicroServerDefaultMap: user: " + user);
                if (user == null) {
                    return map;
                }
                switch (user.getEnvironment()) {
                    case 1: {
                        map.put("SA104021", "");
                        map.put("WEB011014", "https://moral-edu.example");
                    }
                    break;
                    case 2: {
                        map.put("SA104021", "http://192.168.81.116:9028");
                        map.put("WEB011014", "http://moral-edu.test.example");
                    }
                    break;
                    case 3: {
                        map.put("SA104021", "http://192.168.81.116:9028");
                        map.put("WEB011014", "http://moral-edu.test.example");
                    }
                    break;
                    default: {
                        map.put("SA104021", "");
                        map.put("WEB011014", "");
                    }
                    break;
                }
                return map;
            }

            @Override
            public WholeLinkEnvironment getWholeLinkEnvironment() {
                return WholeLinkEnvironment.RELEASE;
            }

            @Override
            public HttpConst.RequestStrategy getRequestStrategy() {
                return HttpConst.RequestStrategy.STRATEGY_OK_HTTP;
            }

            @Override
            public IXHAppConfig.MicroServerVersion getMicroServerVersion() {
                return IXHAppConfig.MicroServerVersion.VERSION3;
            }

            @Override
            public DensityConfigBuilder getDensityConfigBuilder() {
                // ScreenConfig.init runs before getUseDensity is read; a result of -1 leaves the
                // builder with width-based adaptation and system font scaling disabled, and any
                // other value is set as the custom density.
                ScreenConfig.init();
                DensityConfigBuilder builder = new DensityConfigBuilder().
                        setDensityAdaptationMode(DensityAdaptationMode.ADAPTATION_MODE_WIDTH)
                        .setIsForbidFontSizeChangeBySystem(true);

                if (ScreenConfig.getUseDensity() != -1) {
                    builder.setCustomDensity(ScreenConfig.getUseDensity());
                }
                return builder;
            }


            @Override
            public TinkerConfig getTinkerConfig() {
                // Tinker is disabled, while the screen-off restart and rollback flags are still
                // set on the config.
                return new TinkerConfig().setTinkerEnable(false)
                        .setPatchRestartOnScreenOff(true)
                        .setPatchRollbackOnScreenOff(true);
            }

            @Override
            public boolean enableExtendDNS() {
                return true;
            }

        };
    }

    /**
     * 关闭android p 隐藏API时弹出的弹框预警
     */
    private void closeAndroidPDialog() {
        // Works by reflection on framework internals. The first block only makes the
        // PackageParser$Package String constructor accessible; the second sets
        // mHiddenApiWarningShown to true on the ActivityThread that currentActivityThread returns.
        // Each block catches its own exceptions, so one failing does not stop the other.
        try {
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor constructor= aClass.getDeclaredConstructor(String.class);
            constructor.setAccessible(true);
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
