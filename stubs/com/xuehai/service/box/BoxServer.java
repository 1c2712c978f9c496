// Stand-in for the school file box (com.xuehai): uploads to the box address in the system property
// "xh.box.url" with the same multipart upload as XHUploadOkHttpProxy; code 1 and the returned
// address on success, failed without an address.
package com.xuehai.service.box;

import android.text.TextUtils;

import com.xh.xhcore.common.http.strategy.xh.request.XHRequestOkHttpProxy;
import com.xh.xhcore.common.http.strategy.xh.upload.XHUploadOkHttpProxy;
import com.xuehai.service.file.FileServiceCallback;
import com.xuehai.service.file.FileServiceStatus;

public class BoxServer {
    public static final String ADDRESS_PROPERTY = "xh.box.url";
    private static final BoxServer INSTANCE = new BoxServer();

    public static BoxServer getInstance() {
        return INSTANCE;
    }

    public void upload(final FileServiceStatus.UploadRequest request, final FileServiceCallback.Upload callback) {
        final String box = System.getProperty(ADDRESS_PROPERTY);
        if (TextUtils.isEmpty(box)) {
            callback.failed(-1, "未找到盒子");
            return;
        }
        new Thread(() -> {
            try {
                String url = XHUploadOkHttpProxy.upload(box, request.getFilePath(), request.getFolder(), 30000);
                callback.success(new FileServiceStatus.UploadResponse(1, url));
            } catch (XHRequestOkHttpProxy.HttpFailure e) {
                callback.failed(e.code, e.getMessage());
            }
        }).start();
    }
}
