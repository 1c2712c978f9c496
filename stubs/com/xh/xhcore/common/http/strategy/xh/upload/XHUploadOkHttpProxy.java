// Stand-in for the vendor SDK's (com.xh.xhcore) OkHttp upload: a multipart POST of one file
// (field "file", the extra path joined by "/" in field "path"); the response text is the
// address of the stored file.
package com.xh.xhcore.common.http.strategy.xh.upload;

import com.xh.xhcore.common.http.XHRequestCallBack;
import com.xh.xhcore.common.http.strategy.xh.request.XHRequestOkHttpProxy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class XHUploadOkHttpProxy extends XHUploadProxy {
    private List<String> extraPath = new ArrayList<>();
    private XHRequestCallBack.XHUploadCallBack callback;

    public XHUploadOkHttpProxy setAliyunExtraPath(List<String> extraPath) {
        this.extraPath = extraPath;
        return this;
    }

    public XHUploadOkHttpProxy setCallback(XHRequestCallBack.XHUploadCallBack callback) {
        this.callback = callback;
        return this;
    }

    /**
     * 同步上传一个文件，返回服务端给出的文件地址
     */
    public static String upload(String url, String localPath, String folder, long timeout) throws XHRequestOkHttpProxy.HttpFailure {
        File file = new File(localPath);
        if (!file.isFile()) {
            throw new XHRequestOkHttpProxy.HttpFailure(-1, "文件不存在 " + localPath);
        }
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("path", folder)
                .addFormDataPart("file", file.getName(), RequestBody.create(file, MediaType.get("application/octet-stream")))
                .build();
        if (HttpUrl.parse(String.valueOf(url)) == null) {
            throw new XHRequestOkHttpProxy.HttpFailure(-1, "无效地址 " + url);
        }
        return XHRequestOkHttpProxy.call(new Request.Builder().url(url).post(body).build(), timeout);
    }

    public void request() {
        new Thread(() -> {
            try {
                String address = upload(url, localPath, String.join("/", extraPath), timeout);
                deliver(() -> callback.success(200, address));
            } catch (XHRequestOkHttpProxy.HttpFailure e) {
                deliver(() -> callback.failed(e.code, e.getMessage()));
            }
        }).start();
    }

    private void deliver(Runnable runnable) {
        if (callback != null) {
            XHRequestOkHttpProxy.deliver(exchangeToMainThread, runnable);
        }
    }
}
