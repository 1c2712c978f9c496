/*
 * Routes the success and failed callbacks of the network layer to successCallBack and
 * failedCallBack, with an empty onRequestStart hook.
 */
package com.xh.common.http;

import com.xh.xhcore.common.http.XHRequestCallBack;
import com.xh.xhcore.common.http.strategy.xh.request.XHRequestOkHttpProxy;

/**
 * 业务请求回调，T 为成功时解析出的类型（String 时为原文）
 */
public abstract class BaseRequestCallBack<T> extends XHRequestCallBack.HttpCallBack<T> {

    /**
     * OfflineIntercept reads T from the subclass's declaration to parse saved responses, so a
     * concrete type argument there matters.
     */
    public abstract void successCallBack(T result);

    public abstract void failedCallBack(int statusCode, String errorMsg);

    /**
     * 请求发出之前调用
     */
    public void onRequestStart(XHRequestOkHttpProxy proxy) {
    }

    @Override
    public void success(T result) {
        successCallBack(result);
    }

    @Override
    public void failed(int code, String msg) {
        failedCallBack(code, msg);
    }
}
