/*
 * Holds the upload listener interface, with success, failure and progress callbacks.
 */
package com.xh.common.http;

/**
 * 上传回调
 */
public class RequestCallBack {
    public interface UploadListener {
        void onSuccess(String reqFlag, String response, String path, String... paths);

        void onFailed(String reqFlag, int code, String msg);

        void onProgress(double progress);
    }
}
