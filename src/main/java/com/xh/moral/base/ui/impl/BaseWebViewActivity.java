/*
 * Hosts a WebView that loads a page whose address comes from a service lookup, and exposes the
 * activity itself to that page's scripts. It also lets the page take a photo with the camera for a
 * file input. initView configures the view, shows a progress dialog, and calls the overridable
 * initWebViewUrl before loadUrl. A file request from the page is stored in mFilePathCallback and
 * opens the camera after the permission check; onActivityResult answers and clears that callback.
 * Subclasses handle clicks through baseOnClick, and onDestroy tears the WebView down.
 */
package com.xh.moral.base.ui.impl;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.xh.common.base.BaseActivity;
import com.xh.common.constants.CommonConstant;
import com.xh.common.dialog.CommonDialogHelper;
import com.xh.common.log.HLog;
import com.xh.common.util.PermissionReqManager;
import com.xh.common.util.Utils;
import com.xh.moral.R;
import com.xh.moral.base.presenter.impl.YktWebViewPresenter;
import com.xh.moral.base.ui.IYktWebViewView;
import com.xh.moral.utils.FilePathUtil;
import com.xh.xhcore.common.http.XHMicroServer;
import com.xh.xhcore.common.util.XHAppUtil;
import com.xuehai.provider.core.db.CPVDUserData;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public abstract class BaseWebViewActivity extends BaseActivity<IYktWebViewView, YktWebViewPresenter> implements IYktWebViewView, View.OnClickListener {

    private static final String TAG = "BaseWebViewActivity";

    protected WebView webView;

    /**
     * Filled by initWebViewUrl during initView and returned by getWebViewUrl; it is null before
     * initView runs.
     */
    protected String webViewUrl;
    /**
     * 最大进度
     */
    protected static final int MAXPROGESS = 100;

    /**
     * Only ever reset to false here, when a chooser result comes back cancelled.
     */
    protected boolean isClickDialog = false;

    @Override
    public void initView() {
        webView = generateFindViewById(R.id.web_view);
        // Every @JavascriptInterface method of this activity becomes callable from page script as
        // webView.methodName, for example webView.getToken().
        webView.addJavascriptInterface(this, "webView");
        WebSettings webSettings = webView.getSettings();
        // Fixing the zoom at 100 percent keeps page text from following the system font-size
        // setting.
        webSettings.setTextZoom(100);
        // webview 支持打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //获取webview的UserAgent
        webSettings.getUserAgentString();
        webSettings.setJavaScriptEnabled(true);// 启用js，让网页上的js生效
        webSettings.setAppCacheEnabled(true);
        // 允许使用DOM本地存储
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true); //设置允许访问文件数据
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        // The dialog is shown before loading starts and is hidden only when progress reports
        // exactly MAXPROGESS, so it stays up if the page never reaches 100.
        CommonDialogHelper.getInstance().showProgress();
        // LOAD_NO_CACHE makes every load go to the network and ignore cached copies.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        WebChromeClient webchromeclient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == MAXPROGESS) {
                    CommonDialogHelper.getInstance().hideProgress();
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Only one request is kept; a new file request replaces any earlier pending
                // callback.
                mFilePathCallback = filePathCallback;
                PermissionReqManager.INSTANCE.checkAllPermission(BaseWebViewActivity.this, () -> {
                    try {
                        openCamera();
                    } catch (Exception e) {
                        // Passing null answers the request as cancelled, so the page's file input
                        // is not left waiting after openCamera fails.
                        filePathCallback.onReceiveValue(null);
                    }
                    return null;
                });
                // Returning true tells the WebView the app will answer filePathCallback itself,
                // later in onActivityResult or in the catch above.
                return true;
            }
        };
        webView.setWebChromeClient(webchromeclient);
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true cancels every link navigation inside the page; only the loadUrl
                // call below changes what is shown.
                return true;
            }
        };
        webView.setWebViewClient(webViewClient);
        webSettings.setDisplayZoomControls(false);
        // Must run before loadUrl, since it sets the address that is loaded; subclasses override
        // it to load another page.
        initWebViewUrl();
        HLog.d(TAG, "webViewUrl: " + webViewUrl);
        webView.loadUrl(webViewUrl);
    }

    /**
     * Set by openCamera and read when request 20 returns, because a capture with EXTRA_OUTPUT
     * writes to this uri instead of returning it in the result intent.
     */
    private Uri mUri;

    protected ValueCallback<Uri[]> mFilePathCallback;


    private Uri getPathUri(File file) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Builds a unique name such as <external storage>/acmeedu/filebases/<package>/<current
        // millis>.jpg, so each photo gets a new file.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "acmeedu" + File.separator +
                "filebases" + File.separator + XHAppUtil.getPackageName() + File.separator + System.currentTimeMillis() + ".jpg";
        File file = new File(path);
        if (!file.exists()) {
            File dir = file.getParentFile();
            // The parent folders are created first so the camera app has a directory to write
            // into.
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
        }
        mUri = getPathUri(file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
        // Lets the camera app access the content uri it receives.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Request code 20 selects the camera branch in onActivityResult.
        startActivityForResult(intent, 20);
    }


    private void selectedImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 15);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A cancelled result answers with an empty array, which resets the page's file input so it
        // can ask again.
        if (resultCode == Activity.RESULT_CANCELED) {
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(new Uri[]{});
            }
            mFilePathCallback = null;
            isClickDialog = false;
        } else if (mFilePathCallback != null) {
            // No callback is waiting when the activity was recreated while the camera was open.
            if (requestCode == 15) {
                // Request 15 takes the picked image's uri from the returned intent.
                if (resultCode == Activity.RESULT_OK) {
                    Uri result = data.getData();
                    mFilePathCallback.onReceiveValue(new Uri[]{result});
                } else {
                    mFilePathCallback.onReceiveValue(new Uri[]{});
                }
                // Each handled branch clears the callback so a later result cannot answer the same
                // request twice; other request codes leave it pending.
                mFilePathCallback = null;
            } else if (requestCode == 20) {
                // A photo is reported only when the capture succeeded and openCamera set mUri;
                // otherwise an empty array is sent.
                if (resultCode == Activity.RESULT_OK && mUri != null) {
                    mFilePathCallback.onReceiveValue(new Uri[]{mUri});
                } else {
                    mFilePathCallback.onReceiveValue(new Uri[]{});
                }
                mFilePathCallback = null;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    protected void initWebViewUrl() {
        // Resolves the page address for the service id "WEB011014" through XHMicroServer.
        webViewUrl = XHMicroServer.getInstance().getActualIp("WEB011014");
    }

    @JavascriptInterface
    public void onPageLoaded() {
        HLog.d(TAG, "onPageLoaded onPageLoaded load finsh");
    }

    @JavascriptInterface
    public void onJsErrorLog(String errMsg) {
        HLog.v(TAG, " onJsErrorLog=" + errMsg);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.webview_activity;
    }

    @JavascriptInterface
    public String getBaseUrl() {
        // Gives page scripts the server address for CommonConstant.APP_SERVICE_ID and CLASS_ID.
        return XHMicroServer.getInstance().getActualIp(CommonConstant.APP_SERVICE_ID, CommonConstant.CLASS_ID);
    }

    @JavascriptInterface
    public String getToken() {
        // Prefixes the signed-in user's access token, so a token abc is returned as "Bearer abc".
        return "Bearer " + CPVDUserData.getUser(Utils.getContext()).getAccessToken();
    }

    @Override
    public YktWebViewPresenter initPresenter() {
        return new YktWebViewPresenter();
    }

    @Override
    public String getWebViewUrl() {
        return webViewUrl;
    }

    @JavascriptInterface
    public void success() {
    }

    @JavascriptInterface
    public void toSendOper(String oper, int type) {
        // Appends to oper.log in the operation log folder.
        File log = new File(FilePathUtil.INSTANCE.getOperationLogPath(), "oper.log");
        try (FileWriter writer = new FileWriter(log, true)) {
            // Writes one line of type then text, so type 3 with oper "open" adds "3 open".
            writer.write(type + " " + oper + "\n");
        } catch (IOException e) {
            // Write errors are logged and not thrown back to the calling script;
            // try-with-resources has already closed the writer.
            HLog.e(TAG, "toSendOper=" + e.getMessage());
        }
    }

    @JavascriptInterface
    public int getVersionCode() {
        return XHAppUtil.getVersionCode();
    }

    @JavascriptInterface
    public String getVersionName() {
        return XHAppUtil.getVersionName();
    }

    @Override
    public void onClick(View v) {
        // Every click is passed on to the subclass's baseOnClick.
        baseOnClick(v);
    }


    public abstract void baseOnClick(View v);

    @Override
    protected void onDestroy() {
        // Teardown errors are caught and logged so super.onDestroy still runs.
        try {
            destroyWebView();
        } catch (Exception e) {
            HLog.e(TAG, "onDestroy=" + e.getMessage());
        }
        super.onDestroy();
    }


    /**
     * 销毁WebView
     */
    public void destroyWebView() {
        if (null != webView) {
            webView.destroy();
            webView.clearHistory();
            webView.loadUrl("about:blank");
            webView.freeMemory();
            webView.pauseTimers();
            // Clearing the field makes a second call do nothing, because of the null check above.
            webView = null;
        }
    }
}
