/*
 * Sends HTTP requests through an OkHttp-based request proxy and turns the raw string response into
 * success or failure for the caller's callback. Each method that builds a request creates a proxy,
 * applies the shared 30000 timeout, sets the class id unless it is -1, and tells the callback the
 * request is starting. It then configures method, URL, body, headers and thread, and asks
 * OfflineIntercept whether to handle the request instead of sending it. Responses go to
 * dealSuccess, which parses the body into BaseResBean, reports codes 300 to 599 as failures, and
 * hands other results to OfflineIntercept, caching GET results.
 */
package com.xh.common.http;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.xh.common.base.BaseResBean;
import com.xh.networkclient.HttpRequest;
import com.xh.xhcore.common.http.strategy.xh.request.XHRequestOkHttpProxy;
import com.xh.xhcore.common.http.strategy.xh.request.XHRequestProxy;
import com.xuehai.provider.core.db.CPVDUserData;

import java.util.Map;

public class HttpBaseReq {
    /**
     * 30 * 1000 = 30000, passed unchanged to setTimeout on every proxy.
     */
    private final static long TIME_OUT = 30 * 1000;
    /**
     * Gson instances may be used from several threads at once, so one shared parser serves all
     * responses.
     */
    private static Gson gson = new Gson();


    /**
     * Always sets the main-thread exchange flag and sends no JSON params. The request id is
     * discarded, and name is null, so OfflineIntercept and saveGetData receive no name.
     */
    public static <E, T> void baseHttpRequest(String serverType, final HttpRequest.RequestMethod requestMethod, int classId, final String url, E bodyData, Map<String, Object> headers, final BaseRequestCallBack<T> httpBaseCallBack) {
        baseHttpRequestImp(serverType, requestMethod, classId, url, bodyData, true, headers, null, httpBaseCallBack, null);
    }

    /**
     * Same as the overload above, but passes a name through to OfflineIntercept for the
     * interception check and GET caching.
     */
    public static <E, T> void baseHttpRequest(String serverType, final HttpRequest.RequestMethod requestMethod, int classId, final String url, E bodyData, Map<String, Object> headers, final BaseRequestCallBack<T> httpBaseCallBack, String name) {
        baseHttpRequestImp(serverType, requestMethod, classId, url, bodyData, true, headers, null, httpBaseCallBack, name);
    }

    /**
     * Blocking variant: delegates with the main-thread flag set and no JSON params, and discards
     * the id.
     */
    public static <E, T> void baseHttpSyncRequest(String serverType, final HttpRequest.RequestMethod requestMethod, int classId, final String url, E bodyData, Map<String, Object> headers, final BaseRequestCallBack<T> httpBaseCallBack) {
        baseHttpSyncRequestImp(serverType, requestMethod, classId, url, bodyData, true, headers, null, httpBaseCallBack, null);
    }

    /**
     * Takes the body as a map and sets no JSON params. Returns the request id, or 0 when
     * OfflineIntercept takes over the request.
     */
    public static <T> int baseHttpMapRequest(String serverType, final HttpRequest.RequestMethod requestMethod, int classId, final String url, Map<String, Object> bodyData, boolean toMainThread, Map<String, Object> headers, final BaseRequestCallBack<T> httpBaseCallBack, String name) {
        XHRequestOkHttpProxy xhRequestProxy = XHRequestProxy.createOkHttp();
        xhRequestProxy.setTimeout(TIME_OUT);
        // A classId of -1 leaves the proxy's class id unset.
        if (classId != -1) {
            xhRequestProxy.setClassId(classId);
        }
        // onRequestStart gets the proxy before it is configured and before the interception check,
        // so it fires even for requests that are never sent.
        if (httpBaseCallBack != null) {
            httpBaseCallBack.onRequestStart(xhRequestProxy);
        }
        xhRequestProxy.setServerType(serverType).setMethod(requestMethod.name())
                .setUrl(url)
                .setBodyData(bodyData)
                .setExchangeToMainThread(toMainThread)
                .setHeaders(headers)
                .setCallback(new BaseRequestCallBack<String>() {
                    @Override
                    public void successCallBack(final String result) {
                        dealSuccess(result, requestMethod, httpBaseCallBack, xhRequestProxy, name);
                    }

                    @Override
                    public void failedCallBack(int statusCode, String errorMsg) {
                        if (httpBaseCallBack != null) {
                            httpBaseCallBack.failedCallBack(statusCode, errorMsg);
                        }
                        reportHttpError(statusCode, errorMsg, xhRequestProxy);
                    }

                });
        // isIntercept receives the callback along with the proxy, name, method and thread flag.
        if (OfflineIntercept.isIntercept(xhRequestProxy, name, requestMethod, toMainThread, httpBaseCallBack)) {
            return 0;
        } else {
            return xhRequestProxy.request().getId();
        }
    }

    /**
     * Shared body of the asynchronous baseHttpRequest overloads. Unlike baseHttpMapRequest it also
     * forwards jsonParams, which both overloads pass as null.
     */
    private static <E, T> int baseHttpRequestImp(String serverType, final HttpRequest.RequestMethod requestMethod, int classId, final String url, E bodyData, boolean toMainThread, Map<String, Object> headers, String jsonParams, final BaseRequestCallBack<T> httpBaseCallBack, String name) {
        XHRequestOkHttpProxy xhRequestProxy = XHRequestProxy.createOkHttp();
        xhRequestProxy.setTimeout(TIME_OUT);
        if (classId != -1) {
            xhRequestProxy.setClassId(classId);
        }
        if (httpBaseCallBack != null) {
            httpBaseCallBack.onRequestStart(xhRequestProxy);
        }
        xhRequestProxy.setServerType(serverType).setMethod(requestMethod.name())
                .setUrl(url)
                .setBodyData(bodyData)
                .setExchangeToMainThread(toMainThread)
                .setHeaders(headers)
                .setRequestJsonParams(jsonParams)
                .setCallback(new BaseRequestCallBack<String>() {
                    @Override
                    public void successCallBack(final String result) {
                        dealSuccess(result, requestMethod, httpBaseCallBack, xhRequestProxy, name);
                    }

                    @Override
                    public void failedCallBack(int statusCode, String errorMsg) {
                        if (httpBaseCallBack != null) {
                            httpBaseCallBack.failedCallBack(statusCode, errorMsg);
                        }
                        reportHttpError(statusCode, errorMsg, xhRequestProxy);
                    }

                });
        if (OfflineIntercept.isIntercept(xhRequestProxy, name, requestMethod, toMainThread, httpBaseCallBack)) {
            return 0;
        } else {
            return xhRequestProxy.request().getId();
        }
    }


    /**
     * Returns the proxy that request() gives back, so callers keep a handle on the running
     * request. Returns null when OfflineIntercept handles the request, so callers must check for
     * null.
     */
    public static <E, T> XHRequestOkHttpProxy baseHttpRequestWithReturn(String serverType, final HttpRequest.RequestMethod requestMethod, int classId, final String url, E bodyData, boolean toMainThread, Map<String, Object> headers, String jsonParams, final BaseRequestCallBack<T> httpBaseCallBack, String name) {
        XHRequestOkHttpProxy xhRequestProxy = XHRequestProxy.createOkHttp();
        xhRequestProxy.setTimeout(TIME_OUT);

        if (classId != -1) {
            xhRequestProxy.setClassId(classId);
        }
        if (httpBaseCallBack != null) {
            httpBaseCallBack.onRequestStart(xhRequestProxy);
        }

        xhRequestProxy.setServerType(serverType).setMethod(requestMethod.name())
                .setUrl(url)
                .setBodyData(bodyData)
                .setExchangeToMainThread(toMainThread)
                .setHeaders(headers)
                .setRequestJsonParams(jsonParams)
                .setCallback(new BaseRequestCallBack<String>() {
                    @Override
                    public void successCallBack(final String result) {
                        dealSuccess(result, requestMethod, httpBaseCallBack, xhRequestProxy, name);
                    }

                    @Override
                    public void failedCallBack(int statusCode, String errorMsg) {
                        if (httpBaseCallBack != null) {
                            httpBaseCallBack.failedCallBack(statusCode, errorMsg);
                        }
                        reportHttpError(statusCode, errorMsg, xhRequestProxy);
                    }

                });

        if (OfflineIntercept.isIntercept(xhRequestProxy, name, requestMethod, toMainThread, httpBaseCallBack)) {
            return null;
        } else {
            return xhRequestProxy.request();
        }
    }

    /**
     * setIsAsync(false) is the one setting that differs from baseHttpRequestImp. Its failure
     * callback also calls only the caller's callback and skips reportHttpError.
     */
    private static <E, T> int baseHttpSyncRequestImp(String serverType, final HttpRequest.RequestMethod requestMethod, int classId, final String url, E bodyData, boolean toMainThread, Map<String, Object> headers, String jsonParams, final BaseRequestCallBack<T> httpBaseCallBack, String name) {
        XHRequestOkHttpProxy xhRequestProxy = XHRequestProxy.createOkHttp();
        xhRequestProxy.setTimeout(TIME_OUT);
        if (classId != -1) {
            xhRequestProxy.setClassId(classId);
        }
        if (httpBaseCallBack != null) {
            httpBaseCallBack.onRequestStart(xhRequestProxy);
        }
        xhRequestProxy.setServerType(serverType).setMethod(requestMethod.name())
                .setUrl(url)
                .setBodyData(bodyData)
                .setExchangeToMainThread(toMainThread)
                .setIsAsync(false)
                .setHeaders(headers)
                .setRequestJsonParams(jsonParams)
                .setCallback(new BaseRequestCallBack<String>() {
                    @Override
                    public void successCallBack(final String result) {
                        dealSuccess(result, requestMethod, httpBaseCallBack, xhRequestProxy, name);
                    }

                    @Override
                    public void failedCallBack(int statusCode, String errorMsg) {
                        if (httpBaseCallBack != null) {
                            httpBaseCallBack.failedCallBack(statusCode, errorMsg);
                        }
                    }
                });

        if (OfflineIntercept.isIntercept(xhRequestProxy, name, requestMethod, toMainThread, httpBaseCallBack)) {
            return 0;
        } else {
            return xhRequestProxy.request().getId();
        }
    }


    /**
     * 处理请求成功后的一系列操作
     */
    private static void dealSuccess(String result, HttpRequest.RequestMethod requestMethod, BaseRequestCallBack httpBaseCallBack, XHRequestOkHttpProxy xhRequestProxy, String name) {
        BaseResBean baseResBean;
        // Gson throws JsonSyntaxException, a subclass of JsonParseException, for malformed text,
        // and that case becomes the same null as an empty body.
        try {
            baseResBean = gson.fromJson(result, BaseResBean.class);
        } catch (JsonParseException e) {
            baseResBean = null;
        }
        // An empty or non-JSON body carries no business answer, so the request fails.
        if (baseResBean == null) {
            if (httpBaseCallBack != null) {
                httpBaseCallBack.failedCallBack(-1, "返回数据无法解析");
            }
            return;
        }
        // The code field inside the body decides the outcome. Example: {"code":401,"msg":"x"}
        // fails with (401, "x"); {"code":200} and {"code":600} take the success branch.
        if (baseResBean.getCode() >= 300 && baseResBean.getCode() < 600) {
            if (httpBaseCallBack != null) {
                String errorMsg = baseResBean.getMsg();
                // A missing msg is replaced by an empty string, so this failure callback does not
                // receive null.
                if (errorMsg == null) {
                    errorMsg = "";
                }
                httpBaseCallBack.failedCallBack(baseResBean.getCode(), errorMsg);
            }
        } else {
            // No success callback is called directly here; the callback and raw body are handed to
            // OfflineIntercept.printSuccessFile.
            OfflineIntercept.printSuccessFile(httpBaseCallBack, result);
            // Only GET responses are passed to saveGetData, together with the proxy and name.
            if (requestMethod == HttpRequest.RequestMethod.GET) {
                OfflineIntercept.saveGetData(xhRequestProxy, name, result);
            }
        }
        // Runs for success and failure codes alike; reportBusinessError acts only on codes 300 to
        // 599.
        reportBusinessError(baseResBean, xhRequestProxy);
    }

    private static void reportHttpError(int statusCode, String errorMsg, XHRequestOkHttpProxy xhRequestProxy) {
    }

    private static void reportBusinessError(BaseResBean baseResBean, XHRequestOkHttpProxy xhRequestProxy) {
        // The URL filter runs first, outside the try block.
        if (!needReport(xhRequestProxy.getBusinessUrl())) {
            return;
        }

        try {
            if (baseResBean.getCode() >= 300 && baseResBean.getCode() < 600) {
                if (xhRequestProxy.getRequestJsonParams() != null) {
                    xhRequestProxy.getRequestJsonParams();
                }
                try {
                    CPVDUserData.getUser(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean needReport(String url) {
        // Any exclusion substring blocks reporting before the report keys are checked, so a URL
        // that matches both is not reported.
        for (String s : ReportConfig.INSTANCE.getExcludeReportUrl()) {
            if (url.contains(s)) {
                return false;
            }
        }
        for (String s : ReportConfig.INSTANCE.getReportUrlKey()) {
            // Each report key is a ';'-separated list whose parts must all occur in the URL. For
            // the key "user;login", "/api/user/login" matches, but "/api/user/info" stops at
            // "login" and the next key is tried.
            String[] split = s.split(";");
            boolean contain = false;
            for (String keyPart : split) {
                contain = url.contains(keyPart);
                if (!contain) {
                    break;
                }
            }
            if (contain) {
                return true;
            }
        }

        // URLs that match no report key are not reported.
        return false;
    }
}
