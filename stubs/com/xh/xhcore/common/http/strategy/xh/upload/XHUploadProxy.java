// Stand-in for the vendor SDK's (com.xh.xhcore) upload factory and its chainable settings.
package com.xh.xhcore.common.http.strategy.xh.upload;

public abstract class XHUploadProxy {
    protected String localPath;
    protected String url;
    protected long timeout = 30000;
    protected boolean exchangeToMainThread;

    public static XHUploadProxy createOkHttp() {
        return new XHUploadOkHttpProxy();
    }

    public XHUploadProxy setLocalPath(String localPath) {
        this.localPath = localPath;
        return this;
    }

    public XHUploadProxy setUrl(String url) {
        this.url = url;
        return this;
    }

    public XHUploadProxy setTimeout(long timeout) {
        this.timeout = timeout;
        return this;
    }

    public XHUploadProxy setExchangeToMainThread(boolean exchangeToMainThread) {
        this.exchangeToMainThread = exchangeToMainThread;
        return this;
    }
}
