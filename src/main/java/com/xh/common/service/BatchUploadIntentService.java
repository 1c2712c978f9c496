/*
 * Uploads the files listed in the intent one at a time on the IntentService worker thread,
 * blocking on a latch until each upload reports back. The first failure stops the batch and is
 * reported to HttpBaseUpload under the batch key; if every file succeeds, the server paths are
 * reported in the same order as the local paths.
 */
package com.xh.common.service;

import android.app.IntentService;
import android.content.Intent;

import com.xh.common.http.HttpBaseUpload;
import com.xh.xhcore.common.http.XHRequestCallBack;
import com.xh.xhcore.common.http.strategy.xh.upload.XHUploadOkHttpProxy;
import com.xh.xhcore.common.http.strategy.xh.upload.XHUploadProxy;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 批量上传：按顺序逐个上传，全部成功或第一个失败时通知HttpBaseUpload
 */
public class BatchUploadIntentService extends IntentService {

    public BatchUploadIntentService() {
        super("BatchUploadIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String url = intent.getStringExtra("url");
        List<String> localPathList = intent.getStringArrayListExtra("localPathList");
        // The key ties results to the batch that started this service; a missing extra gives 0.
        long key = intent.getLongExtra("currentTimeMillis", 0);
        String[] paths = new String[localPathList.size()];
        for (int i = 0; i < paths.length; i++) {
            final String[] address = new String[1];
            final int[] code = new int[1];
            final String[] msg = new String[1];
            // A fresh latch per file; either callback counts it down once, and await keeps the
            // next upload from starting early.
            final CountDownLatch latch = new CountDownLatch(1);
            ((XHUploadOkHttpProxy) XHUploadProxy.createOkHttp().setLocalPath(localPathList.get(i)).setUrl(url)
                    .setExchangeToMainThread(false)).setCallback(new XHRequestCallBack.XHUploadCallBack() {
                @Override
                public void success(int responseCode, String filePath) {
                    address[0] = filePath;
                    latch.countDown();
                }

                @Override
                public void failed(int failCode, String failMsg) {
                    code[0] = failCode;
                    msg[0] = failMsg;
                    latch.countDown();
                }
            }).request();
            try {
                latch.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag and reports the batch as failed with code -1 and the
                // exception text.
                Thread.currentThread().interrupt();
                HttpBaseUpload.batchUploadFail(key, -1, String.valueOf(e));
                return;
            }
            // A null address marks failure; e.g. with three files and the second failing, its code
            // and message are reported and the third never uploads.
            if (address[0] == null) {
                HttpBaseUpload.batchUploadFail(key, code[0], msg[0]);
                return;
            }
            paths[i] = address[0];
        }
        HttpBaseUpload.batchUploadSuc(key, paths);
    }
}
