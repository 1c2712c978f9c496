// Stand-in for the vendor SDK's (com.xh.xhcore) OkHttp request proxy: sends one request with
// OkHttp to the service address (XHMicroServer) plus url, and reports on the main thread on demand.
package com.xh.xhcore.common.http.strategy.xh.request;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.xh.xhcore.common.http.XHMicroServer;
import com.xh.xhcore.common.http.XHRequestCallBack;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class XHRequestOkHttpProxy {
    private static final AtomicInteger ID = new AtomicInteger();
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Gson GSON = new Gson();

    private long timeout = 30000;
    private int classId;
    private String serverType;
    private String method = "GET";
    private String url = "";
    private Object bodyData;
    private boolean exchangeToMainThread;
    private boolean isAsync = true;
    private Map<String, Object> headers;
    private String requestJsonParams;
    private XHRequestCallBack.HttpCallBack<String> callback;
    private int id;

    /**
     * 失败的请求：HTTP 状态码（网络错误为 -1）和信息
     */
    public static class HttpFailure extends IOException {
        public final int code;

        public HttpFailure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /**
     * 同步执行请求，2xx 返回响应文本，其他抛出 HttpFailure
     */
    public static String call(Request request, long timeoutMillis) throws HttpFailure {
        OkHttpClient client = CLIENT.newBuilder().callTimeout(timeoutMillis, TimeUnit.MILLISECONDS).build();
        try (Response response = client.newCall(request).execute()) {
            String body = response.body() == null ? "" : response.body().string();
            if (!response.isSuccessful()) {
                throw new HttpFailure(response.code(), response.message().isEmpty() ? body : response.message());
            }
            return body;
        } catch (HttpFailure e) {
            throw e;
        } catch (IOException | IllegalArgumentException e) {
            throw new HttpFailure(-1, String.valueOf(e));
        }
    }

    public XHRequestOkHttpProxy setTimeout(long timeout) {
        this.timeout = timeout;
        return this;
    }

    public XHRequestOkHttpProxy setClassId(int classId) {
        this.classId = classId;
        return this;
    }

    public XHRequestOkHttpProxy setServerType(String serverType) {
        this.serverType = serverType;
        return this;
    }

    public XHRequestOkHttpProxy setMethod(String method) {
        this.method = method;
        return this;
    }

    public XHRequestOkHttpProxy setUrl(String url) {
        this.url = url == null ? "" : url;
        return this;
    }

    public XHRequestOkHttpProxy setBodyData(Object bodyData) {
        this.bodyData = bodyData;
        return this;
    }

    public XHRequestOkHttpProxy setExchangeToMainThread(boolean exchangeToMainThread) {
        this.exchangeToMainThread = exchangeToMainThread;
        return this;
    }

    public XHRequestOkHttpProxy setIsAsync(boolean isAsync) {
        this.isAsync = isAsync;
        return this;
    }

    public XHRequestOkHttpProxy setHeaders(Map<String, Object> headers) {
        this.headers = headers;
        return this;
    }

    public XHRequestOkHttpProxy setRequestJsonParams(String requestJsonParams) {
        this.requestJsonParams = requestJsonParams;
        return this;
    }

    public XHRequestOkHttpProxy setCallback(XHRequestCallBack.HttpCallBack<String> callback) {
        this.callback = callback;
        return this;
    }

    public int getId() {
        return id;
    }

    public String getRequestJsonParams() {
        return requestJsonParams;
    }

    public Object getBodyData() {
        return bodyData;
    }

    /**
     * 完整地址：绝对地址原样使用，否则拼在服务地址之后
     */
    public String getBusinessUrl() {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return XHMicroServer.getInstance().getActualIp(serverType, classId) + url;
    }

    public XHRequestOkHttpProxy request() {
        id = ID.incrementAndGet();
        if (isAsync) {
            new Thread(this::execute).start();
        } else {
            execute();
        }
        return this;
    }

    private void execute() {
        try {
            String body = call(buildRequest(), timeout);
            deliver(() -> callback.success(body));
        } catch (HttpFailure e) {
            deliver(() -> callback.failed(e.code, e.getMessage()));
        }
    }

    private Request buildRequest() throws HttpFailure {
        HttpUrl httpUrl = HttpUrl.parse(getBusinessUrl());
        if (httpUrl == null) {
            throw new HttpFailure(-1, "无效地址 " + getBusinessUrl());
        }
        Request.Builder builder = new Request.Builder();
        if (headers != null) {
            for (Map.Entry<String, Object> header : headers.entrySet()) {
                builder.header(header.getKey(), String.valueOf(header.getValue()));
            }
        }
        if ("GET".equalsIgnoreCase(method)) {
            HttpUrl.Builder query = httpUrl.newBuilder();
            JsonElement tree = GSON.toJsonTree(bodyData);
            if (tree.isJsonObject()) {
                for (Map.Entry<String, JsonElement> entry : ((JsonObject) tree).entrySet()) {
                    JsonElement value = entry.getValue();
                    query.addQueryParameter(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
                }
            }
            return builder.url(query.build()).get().build();
        }
        String json = requestJsonParams != null ? requestJsonParams : GSON.toJson(bodyData);
        RequestBody body = RequestBody.create(json, MediaType.get("application/json; charset=utf-8"));
        return builder.url(httpUrl).method(method.toUpperCase(), body).build();
    }

    private void deliver(Runnable runnable) {
        if (callback != null) {
            deliver(exchangeToMainThread, runnable);
        }
    }

    /**
     * 在主线程（toMainThread 时）或当前线程回调
     */
    public static void deliver(boolean toMainThread, Runnable runnable) {
        if (toMainThread) {
            new Handler(Looper.getMainLooper()).post(runnable);
        } else {
            runnable.run();
        }
    }
}
