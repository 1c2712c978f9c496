/*
 * Uploads local files and reports each result through a RequestCallBack.UploadListener. A single
 * file goes straight to an OkHttp upload proxy, or first to the school box server, which falls
 * back to that proxy on any box failure. A batch is handed to BatchUploadIntentService along with
 * a numeric key. Its listener waits in a static map until the service calls batchUploadSuc or
 * batchUploadFail with that key; these fire the listener through Utils.sHandler and then drop it.
 * A second batch path uploads files one by one and collects result paths in static fields shared
 * across calls.
 */
package com.xh.common.http;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.xh.common.service.BatchUploadIntentService;
import com.xh.common.util.Utils;
import com.xh.xhcore.common.http.BaseMicroServer;
import com.xh.xhcore.common.http.XHMicroServerV3;
import com.xh.xhcore.common.http.XHRequestCallBack;
import com.xh.xhcore.common.http.strategy.xh.upload.XHUploadOkHttpProxy;
import com.xh.xhcore.common.http.strategy.xh.upload.XHUploadProxy;
import com.xh.xhcore.common.util.XHLog;
import com.xuehai.service.box.BoxServer;
import com.xuehai.service.file.FileServiceCallback;
import com.xuehai.service.file.FileServiceStatus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpBaseUpload {
    public static String APPLICATION_BRANCH = "smartclass";
    // 日志标签
    private static final String TAG = "HttpBaseUpload";
    // http上传响应
    private static final String HTTP_RESPONSE = "httpResponse";

    private static final String MD5 = "md5";
    private static final String URL = "url";

    // 获取时间格式
    private static final SimpleDateFormat sSimpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);

    /**
     * Pending batch listeners, keyed by the value sent to BatchUploadIntentService as
     * currentTimeMillis; an entry is removed only inside the handler task that delivers its
     * success or failure.
     */
    private static Map<Long, RequestCallBack.UploadListener> listenerMap = new HashMap<>();

    /**
     * 批量上传
     *
     * @param url          文件服务器url
     * @param localPathList 本地文件路径列表
     * @param reqFlag                请求标识符
     * @param tag                    未使用
     * @param listener               批量上传文件回调监听
     */
    public static void batchUpload(final String url, final List<String> localPathList, final String reqFlag, String tag, final RequestCallBack.UploadListener listener) {
        // An empty url, or a null or empty list, fails with code -1; the failure is posted through
        // Utils.sHandler like the service results, and a null listener means nothing is reported.
        if (TextUtils.isEmpty(url) || localPathList == null || localPathList.size() == 0) {
            if (listener != null) {
                Utils.sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailed(reqFlag, -1, "文件服务器url或者本地文件路径不能为空!");
                    }
                });
            }
        } else {
            // The start time doubles as the batch key that the service must hand back to
            // batchUploadSuc or batchUploadFail.
            long currentTimeMillis = System.currentTimeMillis();
            // A batch started in the same millisecond as a pending one takes the next free key.
            while (listenerMap.containsKey(currentTimeMillis)) {
                currentTimeMillis++;
            }
            // The listener is registered before startService, so it is already in the map when the
            // service reports back.
            listenerMap.put(currentTimeMillis, listener);
            Intent intent = new Intent(Utils.getContext(), BatchUploadIntentService.class);
            intent.putExtra("url", url);
            // The list is copied because putStringArrayListExtra takes an ArrayList, not any List.
            intent.putStringArrayListExtra("localPathList", new ArrayList<>(localPathList));
            intent.putExtra("currentTimeMillis", currentTimeMillis);
            Utils.getContext().startService(intent);
        }
    }

    /**
     * Called with the key from the intent once the batch is uploaded; an unknown or already
     * removed key does nothing, and the listener gets an empty reqFlag with the uploaded paths as
     * varargs.
     */
    public static void batchUploadSuc(final long timeKey, final String[] paths) {
        if (null != listenerMap) {
            final RequestCallBack.UploadListener listener = listenerMap.get(timeKey);
            if (null != listener) {
                Utils.sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess("", "成功!", null, paths);
                        listenerMap.remove(timeKey);
                    }
                });
            }
        }
    }

    /**
     * Failure counterpart of batchUploadSuc: the service's code and message reach the listener
     * unchanged, with an empty reqFlag, and the entry is removed after the callback.
     */
    public static void batchUploadFail(final long timeKey, final int code, final String message) {
        if (null != listenerMap) {
            final RequestCallBack.UploadListener listener = listenerMap.get(timeKey);
            if (null != listener) {
                Utils.sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailed("", code, message);
                        listenerMap.remove(timeKey);
                    }
                });
            }
        }
    }

    /**
     * Finished-upload count and per-index result paths for batchUploadForSingle; being static,
     * both are reset at the start of each run and on any failure.
     */
    private static int sFileUploadCount = 0;
    private static String[] uploadFileNetUrls = null;

    /**
     * 批量上传（逐个文件上传）
     * @param url      文件服务器url
     * @param localPathList 本地文件路径列表
     * @param reqFlag  请求标识符
     * @param listener 回调监听
     */
    private static void batchUploadForSingle(final String url, final List<String> localPathList, final String reqFlag, final RequestCallBack.UploadListener listener) {
        // Unlike batchUpload this checks only the list, not the url, and reports the failure
        // synchronously instead of through the handler.
        if (localPathList == null || localPathList.size() == 0) {
            if (listener != null) {
                listener.onFailed(reqFlag, -1, "文件服务器url或者本地文件路径不能为空!");
            }
        } else {
            sFileUploadCount = 0;
            // One slot per input path, so results keep the order of localPathList even though
            // uploads may finish in any order.
            uploadFileNetUrls = new String[localPathList.size()];
            Log.d(TAG, "batchUploadForSingle: localPathList: " + localPathList);
            for (final String localPath : localPathList
            ) {
                if (!TextUtils.isEmpty(localPath)) {
                    HttpBaseUpload.httpUpload(url, localPath, new RequestCallBack.UploadListener() {

                        @Override
                        public void onSuccess(String reqFlag, String response, String path, String... paths) {
                            // The slot is found by value; e.g. with list [a, b, c], a finished
                            // upload of b fills index 1.
                            int position = getPosition(localPathList, localPath);
                            XHLog.d("uploadpos","position:"+position);
                            if (uploadFileNetUrls != null) {
                                uploadFileNetUrls[position] = path;
                                sFileUploadCount ++;
                                XHLog.d(TAG, "上传成功： 数量: " + sFileUploadCount);
                                // Only the success that brings the count up to the list size
                                // reports, passing every collected path; e.g. with 3 paths, the
                                // third success fires onSuccess.
                                if (sFileUploadCount == localPathList.size()) {
                                    sFileUploadCount = 0;
                                    listener.onSuccess(reqFlag, "成功!", null, uploadFileNetUrls);
                                }
                            } else {
                                // Reached when uploadFileNetUrls was cleared by a failure, so a
                                // late success is reported as a failure instead.
                                if (listener != null) {
                                    sFileUploadCount = 0;
                                    uploadFileNetUrls = null;
                                    listener.onFailed(reqFlag, -1, "批量上传盒子失败!");
                                }
                            }
                        }

                        @Override
                        public void onFailed(String reqFlag, int responseCode, String msg) {
                            XHLog.d(TAG, "上传失败!");
                            // Any single failure clears the shared state and reports code -1 with
                            // a fixed message, replacing the server's code and message.
                            if (listener != null) {
                                sFileUploadCount = 0;
                                uploadFileNetUrls = null;
                                listener.onFailed(reqFlag, -1, "批量上传盒子失败!");
                            }
                        }

                        @Override
                        public void onProgress(double progress) {

                        }
                    });
                }
            }
        }
    }

    /**
     * Linear scan that returns the index of the last element equal to localPath, or 0 when it is
     * absent or the list is null or empty; e.g. [a, b, a] with a gives 2.
     */
    private static int getPosition(List<String> localPathList, String localPath) {
        int position = 0;
        if (localPathList != null && localPathList.size() > 0) {
            for (int i = 0; i < localPathList.size(); i++) {
                String t = localPathList.get(i);
                if (t != null && t.equals(localPath)) {
                    position = i;
                }
            }
        }
        return position;
    }

    /**
     * 外部http上传调用
     *
     * @param url 文件服务器url
     * @param localPath 本地路径
     * @param listener  监听回调
     * @return 始终返回0
     */
    public static int httpUpload(final String url, final String localPath, final RequestCallBack.UploadListener listener) {
        // The upload outcome reaches the caller only through listener.
        httpUploadNative(url, localPath, listener);
        return 0;
    }

    /**
     * 上传文件到盒子（学校模式），失败时改用IDC上传
     *
     * @param url      IDC上传使用的文件服务器url
     * @param filePath 本地文件路径
     * @param listener 监听回调
     */
    public static void uploadToBox(final String url, final String filePath, final RequestCallBack.UploadListener listener) {
        Log.d(TAG, "uploadToBox: 盒子（校级）上传文件 url = " + url);
        if (TextUtils.isEmpty(filePath)) {
            if (listener != null) {
                listener.onFailed("", -1, "本地地址不能为空");
            }
        } else {
            // The box request uses a fixed service id and a folder named appName/yyyyMMdd from
            // getUploadJsonObject.
            FileServiceStatus.UploadRequest request = new FileServiceStatus.UploadRequest("SB103013", filePath);
            request.setFolder(getUploadJsonObject());
            request.setSyncType(2);
            // Three outcomes fall back to httpUploadNative with the same url and listener: a local
            // box failure, a box success whose remote upload failed, and a response code other
            // than 1.
            BoxServer.getInstance().upload(request, new FileServiceCallback.Upload() {
                @Override
                public void failed(int code, String msg) {
                    Log.d(TAG, "上传盒子失败，使用IDC上传 onError: code = " + code + " errorMessage = " + msg);
                    //再次使用idc上传
                    httpUploadNative(url, filePath, listener);
                }

                @Override
                public void remoteFailed(FileServiceStatus.UploadResponse response) {
                    Log.d(TAG, "上传盒子成功，上传远程服务端失败 remoteFailed: uploadRep = " + response);
                    //再次使用idc上传
                    httpUploadNative(url, filePath, listener);
                }


                @Override
                public void success(final FileServiceStatus.UploadResponse uploadRep) {
                    if (uploadRep.getCode() == 1) { //1成功
                        Log.d(TAG, "上传盒子成功 onNext: uploadRep.getUrl() = " + uploadRep.getUrl());
                        Utils.sHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    // The box url is passed both as path and as the single element
                                    // of paths.
                                    listener.onSuccess("", "", uploadRep.getUrl(), uploadRep.getUrl());
                                }
                            }
                        });

                    } else { //失败
                        Log.d(TAG, "上传盒子失败，使用IDC上传 onNext: uploadRep = " + uploadRep);
                        //再次使用idc上传
                        httpUploadNative(url, filePath, listener);
                    }
                }
            });
        }
    }

    /**
     * http上传
     * @param url       上传URL
     * @param localPath 本地路径
     * @param listener  监听回调
     */
    public static void httpUploadNative(String url, final String localPath, final RequestCallBack.UploadListener listener) {
        Log.d(TAG, "httpUploadNative: url = " + url + " localPath = " + localPath);
        // An empty path fails synchronously with code -1 and no request is built.
        if (TextUtils.isEmpty(localPath)) {
            if (listener != null) {
                listener.onFailed("", -1, "本地地址不能为空");
            }
            return;
        }
        // The request times out after 5000 ms, and the proxy is asked to deliver its callbacks on
        // the main thread.
        XHUploadOkHttpProxy xhRequestProxy = (XHUploadOkHttpProxy) XHUploadProxy.createOkHttp()
                .setLocalPath(localPath)
                .setUrl(url)
                .setTimeout(5000L).setExchangeToMainThread(true);//setExchangeToMainThread:回调是否是主线程
        //阿里云IDC上传需要这个参数
        xhRequestProxy.setAliyunExtraPath(new ArrayList<String>() {
            {
                // The extra path segments are the app name followed by the date, the same parts
                // that make up the box folder appName/yyyyMMdd.
                add(getAppName());
                add(getTimeStr());
            }
        });
        xhRequestProxy.setCallback(new XHRequestCallBack.XHUploadCallBack() {
            @Override
            public void success(int responseCode, final String filePath) {
                Log.d(TAG, "IDC上传成功: filePath = " + filePath + " listener = " + listener);
                Utils.sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            // Success passes the remote path as path, with an empty reqFlag, an
                            // empty response and an empty string as the one paths element.
                            listener.onSuccess("", "", filePath, "");
                        }
                    }
                });
            }

            @Override
            public void failed(final int code, final String msg) {
                Log.e(TAG, "IDC上传失败: code = " + code + " msg = " + msg);
                Utils.sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            // The server's code and message go to the listener unchanged.
                            listener.onFailed("", code, msg);
                        }
                    }
                });
            }
        });
        // Nothing is sent until request() runs, which happens after the callback is attached.
        xhRequestProxy.request();
    }

    private static BaseMicroServer.ServerUrlUnify getServerUrl(String marketServerId, int microServerTypeMarketPaas) {
        return XHMicroServerV3.getInstance().getServerUrl(marketServerId, microServerTypeMarketPaas);
    }

    protected static String getMicroUrl(String serviceId, int serverType, String appPath) {
        // The service base url is looked up and appPath is appended directly with no separator;
        // e.g. base H and appPath /x give H/x. An empty lookup result returns null.
        String microServerUrl = getServerUrl(serviceId, serverType).getUrl();
        if (TextUtils.isEmpty(microServerUrl)) {
            XHLog.e(TAG, "获取服务地址为空");
            return null;
        }
        return microServerUrl + appPath;
    }

    /**
     * Builds the JSON text {"timeout":60}; a JSONException is only printed, and the JSON text is
     * still returned.
     */
    private static String getNetJsonParam() {
        JSONObject netParams = new JSONObject();
        try {
            netParams.put("timeout", 60);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return netParams.toString();
    }

    //格式：appName/日期(yyyyMMdd)
    private static String getUploadJsonObject() {
        // Folder string for box uploads, e.g. XhMarket followed by a slash and the current date as
        // yyyyMMdd.
        return getAppName() + "/" + getTimeStr();
    }

    private static String getTimeStr() {
        // The date is formatted with the shared yyyyMMdd formatter in the CHINA locale.
        return sSimpleDateFormat.format(new Date(System.currentTimeMillis()));
    }

    private static String getAppName() {
        // A fixed name, used both in the box folder and in the extra upload path segments.
        return "XhMarket";
    }
}
