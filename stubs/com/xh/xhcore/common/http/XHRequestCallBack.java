// Stand-in for the vendor SDK's (com.xh.xhcore) request and upload callbacks.
package com.xh.xhcore.common.http;

public class XHRequestCallBack {
    public abstract static class HttpCallBack<T> {
        public abstract void success(T t);

        public abstract void failed(int code, String msg);
    }

    public abstract static class XHUploadCallBack {
        public abstract void success(int responseCode, String filePath);

        public abstract void failed(int code, String msg);
    }
}
