/*
 * Saves the text of GET responses in MMKV and, when the device is offline, answers a GET from the
 * saved text and returns true. The key is the given name or, without one, the business URL plus
 * the JSON of the body, so saveGetData and isIntercept meet only when given the same name or the
 * same proxy data. Saved text is turned into the callback's declared result type with Gson.
 */
package com.xh.common.http;

import com.google.gson.Gson;
import com.tencent.mmkv.MMKV;
import com.xh.common.util.NetWorkUtil;
import com.xh.common.util.Utils;
import com.xh.networkclient.HttpRequest;
import com.xh.xhcore.common.http.strategy.xh.request.XHRequestOkHttpProxy;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 离线数据：按名称或地址加参数保存GET请求的响应，无网络时用同一请求保存的响应回调
 */
public class OfflineIntercept {
    private static final Gson gson = new Gson();

    /**
     * 把响应文本解析成回调的泛型类型后回调成功
     */
    @SuppressWarnings("unchecked")
    public static <T> void printSuccessFile(BaseRequestCallBack<T> callBack, String result) {
        if (callBack == null) {
            return;
        }
        Type type = resultType(callBack.getClass());
        // A String result, or a type that cannot be found, gets the raw saved text.
        if (type == null || type == String.class) {
            ((BaseRequestCallBack<Object>) callBack).successCallBack(result);
        } else {
            callBack.successCallBack(gson.fromJson(result, type));
        }
    }

    /**
     * Walks up from the callback's class to the first superclass declared as
     * BaseRequestCallBack<X> and returns X; e.g. new BaseRequestCallBack<List<Foo>>(){} gives
     * List<Foo>, while a raw subclass gives null.
     */
    private static Type resultType(Class<?> cls) {
        while (cls != null && cls != BaseRequestCallBack.class) {
            Type superType = cls.getGenericSuperclass();
            if (superType instanceof ParameterizedType
                    && ((ParameterizedType) superType).getRawType() == BaseRequestCallBack.class) {
                return ((ParameterizedType) superType).getActualTypeArguments()[0];
            }
            cls = cls.getSuperclass();
        }
        return null;
    }

    private static String key(XHRequestOkHttpProxy proxy, String name) {
        // Example: with no name, URL /list and a body whose JSON is {"p":1} give the key /list
        // {"p":1}.
        return name != null ? name : proxy.getBusinessUrl() + " " + gson.toJson(proxy.getBodyData());
    }

    public static void saveGetData(XHRequestOkHttpProxy proxy, String name, String result) {
        MMKV.defaultMMKV().encode(key(proxy, name), result);
    }

    /**
     * 无网络且有保存的GET响应时，用它回调并返回true
     */
    public static <T> boolean isIntercept(XHRequestOkHttpProxy proxy, String name, HttpRequest.RequestMethod method,
                                          boolean toMainThread, final BaseRequestCallBack<T> callBack) {
        // Only an offline GET can be answered from storage; anything else returns false at once.
        if (method != HttpRequest.RequestMethod.GET || NetWorkUtil.isNetworkAvailable()) {
            return false;
        }
        final String saved = MMKV.defaultMMKV().decodeString(key(proxy, name));
        if (saved == null) {
            return false;
        }
        // Utils.sHandler must already be set by ViewHandler.initViewHandler; the callback then
        // runs later on the main thread while true is returned at once.
        if (toMainThread) {
            Utils.sHandler.post(new Runnable() {
                @Override
                public void run() {
                    printSuccessFile(callBack, saved);
                }
            });
        } else {
            printSuccessFile(callBack, saved);
        }
        return true;
    }
}
