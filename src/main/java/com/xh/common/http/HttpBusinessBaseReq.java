/*
 * Builds a common header map of organization id, package name, version code and version name, each
 * with a fallback, and sends it with every request passed to HttpBaseReq. The public methods are
 * thin wrappers that mainly differ in which service id and class id they pass on. Several use
 * CommonConstant.APP_SERVICE_ID and CommonConstant.CLASS_ID, while others take a service id or
 * class id from the caller or use fixed values. The headers are rebuilt on each call, so a changed
 * stored organizationId applies to the next request.
 */
package com.xh.common.http;

import android.text.TextUtils;

import com.xh.common.constants.CommonConstant;
import com.xh.common.log.HLog;
import com.xh.common.util.Utils;
import com.xh.networkclient.HttpRequest;
import com.xh.xhcore.common.http.strategy.xh.request.XHRequestOkHttpProxy;
import com.xh.xhcore.common.util.XHAppUtil;
import com.xh.xhcore.common.util.XHSPUtil;
import com.xh.ztkt.BuildConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 纯粹的http请求
 */
public class HttpBusinessBaseReq {
    public static Map<String, Object> getHeadMap() { //此处添加公共的BaseReq请求类型
        // A new map is built per request; organizationId defaults to 0 when nothing is stored.
        Map<String, Object> head = new HashMap<>();
        Integer organId = XHSPUtil.get("organizationId", 0);
        HLog.d("HttpBusinessBaseReq", "机构id： organizationId： " + organId);
        head.put("organizationId", organId);//组织id
        head.put("PackageName", getSafePackageName());
        head.put("VersionCode", getSafeVersionCode());
        head.put("VersionName", getSafeVersionName());
        return head;
    }

    //获取安全的包名
    private static String getSafePackageName() {
        String packageName = Utils.getContext().getPackageName();
        // A fixed package name is used when the context reports an empty one.
        if (TextUtils.isEmpty(packageName)) {
            packageName = "com.xh.moral";
        }
        return packageName;
    }

    private static String getSafeVersionCode() {
        String versionCode = Utils.getAppVersionCode();
        // Falls back to the build-time version_code when the runtime lookup gives an empty string.
        if (TextUtils.isEmpty(versionCode)) {
            versionCode = BuildConfig.version_code.toString();
        }
        return versionCode;
    }

    private static String getSafeVersionName() {
        String versionName = XHAppUtil.getVersionName();
        // Falls back to a fixed version name string when the lookup is empty.
        if (TextUtils.isEmpty(versionName)){
            versionName = "v1.0.5.20250113";
        }
        return versionName;
    }

    public static <E, T> void baseHttpBusinessRequestOnly(String url, HttpRequest.RequestMethod requestMethod, String netModeHost, E params, final BaseRequestCallBack<T> listener) {
        // Sends to netModeHost with a fixed service id and class id 0.
        HttpBaseReq.baseHttpRequest("SA104021", requestMethod, 0, netModeHost, params, getHeadMap(), listener);
    }

    public static <E, T> void baseHttpBusinessRequest(final HttpRequest.RequestMethod methodType, String url, E params, final BaseRequestCallBack<T> listener, String serviceId) {
        // Uses the caller's serviceId with the shared CLASS_ID and sends to url.
        HttpBaseReq.baseHttpRequest(serviceId, methodType, CommonConstant.CLASS_ID, url, params, getHeadMap(), listener);
    }

    public static <E, T> void baseHttpBusinessRequest(final String url, final HttpRequest.RequestMethod methodType, String netModeHost, E params, final BaseRequestCallBack<T> listener) {
        // The request target handed to HttpBaseReq is netModeHost.
        HttpBaseReq.baseHttpRequest(CommonConstant.APP_SERVICE_ID, methodType, CommonConstant.CLASS_ID, netModeHost, params, getHeadMap(), listener);
    }

    public static <E, T> void baseHttpBusinessRequest(final String url, final HttpRequest.RequestMethod methodType, String netModeHost, E params, final BaseRequestCallBack<T> listener, String tag) {
        // Same as the overload above, with tag passed on to HttpBaseReq as well.
        HttpBaseReq.baseHttpRequest(CommonConstant.APP_SERVICE_ID, methodType, CommonConstant.CLASS_ID, netModeHost, params, getHeadMap(), listener, tag);
    }

    public static <E, T> void baseHttpBusinessSyncRequest(final String url, final HttpRequest.RequestMethod methodType, String netModeHost, E params, final BaseRequestCallBack<T> listener) {
        // Blocking variant that goes through baseHttpSyncRequest with the same ids and headers.
        HttpBaseReq.baseHttpSyncRequest(CommonConstant.APP_SERVICE_ID, methodType, CommonConstant.CLASS_ID, netModeHost, params, getHeadMap(), listener);
    }

    /***
     * 按字符串请求方法发送请求，方法无效时回调失败并返回null
     */
    public static <E, T> XHRequestOkHttpProxy request(String methodType, String url, E params, final BaseRequestCallBack<T> listener) {
        HttpRequest.RequestMethod method = null;
        // The method name is matched ignoring case; e.g. Post maps to POST, and any other name
        // leaves method null.
        switch (methodType.toLowerCase()) {
            case "get":
                method = HttpRequest.RequestMethod.GET;
                break;
            case "post":
                method = HttpRequest.RequestMethod.POST;
                break;
            case "delete":
                method = HttpRequest.RequestMethod.DELETE;
                break;
            case "put":
                method = HttpRequest.RequestMethod.PUT;
                break;
            case "patch":
                method = HttpRequest.RequestMethod.PATCH;
                break;
        }
        if (method != null) {
            // The proxy returned by HttpBaseReq is handed back to the caller.
            return HttpBaseReq.baseHttpRequestWithReturn(CommonConstant.APP_SERVICE_ID, method, CommonConstant.CLASS_ID, url, params, true, getHeadMap(), null, listener, null);
        } else {
            HLog.e("ggg", "请求方法错误 " + methodType);
            // listener must not be null here, since it is called directly to report the bad method
            // name.
            listener.failedCallBack(-1, "请求方法错误 " + methodType);
        }
        return null;
    }

    /***
     * 学校模式通用的请求方式
     */
    public static <E, T> void baseHttpBusinessRequestSchoolMode(String serviceId, HttpRequest.RequestMethod methodType, String url, E params, final BaseRequestCallBack<T> listener, int classId) {
        // The caller chooses both serviceId and classId.
        HttpBaseReq.baseHttpRequest(serviceId, methodType, classId, url, params, getHeadMap(), listener);
    }

    /**
     * 发送网络请求
     * @param requestMethod  请求类型
     * @param appPath        请求后缀路径
     * @param params         请求参数
     * @param needGateway    是否需要使用网关
     * @param listener       监听回调
     */
    public static <T> int baseHttpMapRequest(String appServiceId,
                                             HttpRequest.RequestMethod requestMethod,
                                             String appPath,
                                             Map<String, Object> params,
                                             boolean needGateway,
                                             BaseRequestCallBack<T> listener) {
        // The service id and class id passed on come from CommonConstant, and the returned int
        // comes straight from HttpBaseReq.
        return HttpBaseReq.baseHttpMapRequest(CommonConstant.APP_SERVICE_ID, requestMethod, CommonConstant.CLASS_ID, appPath, params, needGateway, getHeadMap(), listener, null);
    }

    public static <T> int baseHttpMapRequestOutSchoolMode(String appServiceId,
                                                          HttpRequest.RequestMethod requestMethod,
                                                          String appPath,
                                                          Map<String, Object> params,
                                                          boolean needGateway,
                                                          BaseRequestCallBack<T> listener) {
        // The caller's appServiceId is used with class id -1.
        return HttpBaseReq.baseHttpMapRequest(appServiceId, requestMethod, -1, appPath, params, needGateway, getHeadMap(), listener, null);
    }
}
