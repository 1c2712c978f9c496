// Stand-in for the vendor SDK's (com.xh.xhcore) service-address client. It fetches the list of
// service id -> address pairs from the address in the system property "xh.microserver.url"
// (MicroServiceListServer serves one on 127.0.0.1); lookups fall back to the app config's defaults.
package com.xh.xhcore.common.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xh.xhcore.common.base.XhBaseApplication;
import com.xh.xhcore.common.config.BaseXHAppConfig;
import com.xh.xhcore.common.http.strategy.xh.request.XHRequestOkHttpProxy;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Request;

public class XHMicroServer {
    public static final String ADDRESS_PROPERTY = "xh.microserver.url";
    private static final XHMicroServer INSTANCE = new XHMicroServer();
    private final Map<String, String> addresses = new ConcurrentHashMap<>();

    public static XHMicroServer getInstance() {
        return INSTANCE;
    }

    public void getMicroServiceIPList(final XHRequestCallBack.HttpCallBack<String> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        final String url = System.getProperty(ADDRESS_PROPERTY);
        if (TextUtils.isEmpty(url)) {
            main.post(() -> callBack.failed(-1, "服务地址未配置"));
            return;
        }
        new Thread(() -> {
            try {
                final String body = XHRequestOkHttpProxy.call(new Request.Builder().url(url).build(), 30000);
                Map<String, String> list = new Gson().fromJson(body, new TypeToken<Map<String, String>>() {
                }.getType());
                addresses.putAll(list);
                main.post(() -> callBack.success(body));
            } catch (XHRequestOkHttpProxy.HttpFailure e) {
                main.post(() -> callBack.failed(e.code, e.getMessage()));
            } catch (RuntimeException e) {
                main.post(() -> callBack.failed(-1, String.valueOf(e)));
            }
        }).start();
    }

    public String getActualIp(String serviceId) {
        String address = addresses.get(serviceId);
        if (!TextUtils.isEmpty(address)) {
            return address;
        }
        XhBaseApplication app = XhBaseApplication.getXhBaseApplication();
        BaseXHAppConfig config = app == null ? null : app.getXHAppConfig();
        Map<String, String> defaults = config == null ? null : config.getMicroServerDefaultMap();
        address = defaults == null ? null : defaults.get(serviceId);
        return address == null ? "" : address;
    }

    public String getActualIp(String serviceId, int classId) {
        return getActualIp(serviceId);
    }
}
