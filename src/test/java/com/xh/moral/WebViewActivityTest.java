/*
 * Runs WebViewActivity under Robolectric against a local address server. It checks the page the
 * activity loads, its progress dialog, the JavaScript bridge methods, back handling, the operation
 * log, the camera-based file chooser and the X5WebView's touch, key and density handling. Each
 * test starts from setUp, which grants permissions, signs a user in, serves two service addresses
 * and waits until XHMicroServer has fetched them. Only then does it build the activity with tag 5,
 * so the expected URLs come from the fetched list. The tests read the WebView's clients and call
 * counters through its Robolectric shadow, and tearDown signs out and stops the server.
 */
package com.xh.moral;

import static com.xh.moral.TestSupport.app;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.xh.common.base.ScreenConfig;
import com.xh.common.dialog.CommonDialogHelper;
import com.xh.common.widget.X5WebView;
import com.xh.moral.home.ui.WebViewActivity;
import com.xh.moral.utils.FilePathUtil;
import com.xh.xhcore.common.http.MicroServiceListServer;
import com.xh.xhcore.common.http.XHMicroServer;
import com.xh.xhcore.common.http.XHRequestCallBack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

/** The web page, its JavaScript bridge, back navigation and the file chooser. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    /**
     * Address server started in setUp; tearDown stops it, so each test gets a fresh one answering
     * the same two ids.
     */
    private MicroServiceListServer server;
    /**
     * Kept so tests can drive the lifecycle of the activity it built, both pause/stop/destroy and
     * recreate.
     */
    private ActivityController<WebViewActivity> controller;
    private WebViewActivity activity;
    private X5WebView webView;

    @Before
    public void setUp() throws Exception {
        TestSupport.grantAll();
        TestSupport.signIn(1001, 20, "tok", 1);
        // WEB011014 is expected back as the loaded page URL and SA104021 as the answer of
        // getBaseUrl; the tests compare these strings, not pages fetched from them.
        server = TestSupport.serveAddresses("{\"WEB011014\":\"http://127.0.0.1:9/page\",\"SA104021\":\"http://127.0.0.1:9/api\"}");
        AtomicReference<String> list = new AtomicReference<>();
        // XHMicroServer calls back on the main looper, and both branches store a value, so the
        // wait below ends on success and on failure alike instead of hanging.
        XHMicroServer.getInstance().getMicroServiceIPList(new XHRequestCallBack.HttpCallBack<String>() {
            @Override
            public void success(String body) {
                list.set(body);
            }

            @Override
            public void failed(int code, String msg) {
                list.set(msg);
            }
        });
        TestSupport.idleUntil(() -> list.get() != null);
        // setup() runs create, start, resume and visible, so the first page load and the progress
        // dialog have already happened when a test body begins.
        controller = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("tag", 5)).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.web_view);
    }

    @After
    public void tearDown() {
        TestSupport.signOut();
        server.stop();
    }

    /**
     * Reads the current webView field, so after controller.recreate() a test must re-read webView
     * before using this or chrome().
     */
    private ShadowWebView shadow() {
        return shadowOf(webView);
    }

    private WebChromeClient chrome() {
        return shadow().getWebChromeClient();
    }

    /**
     * A progress of 60 keeps the dialog open and 100 hides it.
     */
    @Test
    public void pageLoadsItsServiceAddressBehindTheProgressDialog() {
        assertEquals("http://127.0.0.1:9/page", shadow().getLastLoadedUrl());
        Dialog progress = CommonDialogHelper.getInstance().getDialog();
        assertTrue(progress.isShowing());
        chrome().onProgressChanged(webView, 60);
        assertTrue(progress.isShowing());
        chrome().onProgressChanged(webView, 100);
        assertFalse(progress.isShowing());
        // Returning true means the client handles this URL itself instead of letting the WebView
        // load it.
        assertTrue(shadow().getWebViewClient().shouldOverrideUrlLoading(webView, "http://127.0.0.1:9/other"));

        // Steps through the real teardown order; wasDestroyCalled shows that finishing the
        // activity also destroys the WebView.
        controller.pause().stop().destroy();
        assertTrue(shadow().wasDestroyCalled());
    }

    @Test
    public void javascriptBridgeAnswersThePage() {
        // The activity itself is registered under the JavaScript name "webView", so the page calls
        // these public methods on it directly.
        assertSame(activity, shadow().getJavascriptInterface("webView"));
        assertEquals("http://127.0.0.1:9/api", activity.getBaseUrl());
        // The token signed in by setUp is "tok", and the bridge is expected to add the Bearer
        // prefix.
        assertEquals("Bearer tok", activity.getToken());
        assertEquals(7, activity.getVersionCode());
        assertEquals("v1.0.5.20250113", activity.getVersionName());
        activity.showToast("你好");
        // Idling lets a toast posted from the bridge call run on the main thread before the latest
        // toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("你好", ShadowToast.getTextOfLatestToast());

        // With a selection open, back runs closeSelection in the page and the activity stays
        // alive.
        activity.setOpenState(true);
        activity.onBackPressed();
        assertEquals("javascript:closeSelection()", shadow().getLastLoadedUrl());
        assertFalse(activity.isFinishing());
        // Loading a normal URL first means the next check sees a fresh closeSelection load, not
        // the one left by onBackPressed.
        webView.loadUrl("http://127.0.0.1:9/page");
        activity.setOpenState(true);
        activity.back();
        // The bridge's back() is checked only after main-looper work has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:closeSelection()", shadow().getLastLoadedUrl());

        // Hiding the dialog first means that a showing dialog after refresh proves refresh opened
        // it again, alongside exactly one reload.
        chrome().onProgressChanged(webView, 100);
        activity.refresh();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadow().getReloadInvocations());
        assertTrue(CommonDialogHelper.getInstance().getDialog().isShowing());
    }

    @Test
    public void toSendOperAppendsToTheUsersOperationLog() throws Exception {
        // Each call is expected to append one line of the form "<number> <text>\n", e.g. ("open",
        // 2) gives "2 open\n"; endsWith tolerates lines already in the file.
        activity.toSendOper("open", 2);
        activity.toSendOper("close", 3);
        File log = new File(FilePathUtil.INSTANCE.getOperationLogPath(), "oper.log");
        assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).endsWith("2 open\n3 close\n"));
    }

    @Test
    public void backKeyGoesBackInHistoryElseNeedsTwoPressesWithinTwoSeconds() throws InterruptedException {
        AtomicReference<Uri[]> chosen = new AtomicReference<>();
        // Leaves a file chooser callback pending; by the end of the two presses it is expected to
        // have been answered with an empty Uri array.
        chrome().onShowFileChooser(webView, chosen::set, null);
        shadow().setCanGoBack(true);
        activity.setOpenState(true);
        // The first press with a selection open only closes it, with no goBack; the second press,
        // with the selection closed, goes back in history.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        assertEquals("javascript:closeSelection()", shadow().getLastLoadedUrl());
        assertEquals(0, shadow().getGoBackInvocations());
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        assertEquals(1, shadow().getGoBackInvocations());
        assertArrayEquals(new Uri[0], chosen.get());

        // With no history left, a single press only shows the exit hint.
        shadow().setCanGoBack(false);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        int toasts = shadowOf(app()).getShownToasts().size();
        // Waiting longer than two seconds makes the next press count as a new first press, so it
        // shows the hint again and does not finish. The press right after it falls inside the
        // window and finishes.
        Thread.sleep(2100);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertFalse(activity.isFinishing());
        assertEquals(toasts + 1, shadowOf(app()).getShownToasts().size());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fileChooserTakesAPhotoThroughTheFileProvider() {
        AtomicReference<Uri[]> chosen = new AtomicReference<>();
        // Returning true tells the WebView that the app has taken the callback and will answer it.
        assertTrue(chrome().onShowFileChooser(webView, chosen::set, null));
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo Uri is built from the app's FileProvider authority, and the folder under
        // external storage is expected to exist once the camera has been started.
        assertEquals("com.xh.moral.provider", photo.getAuthority());
        assertTrue(photo.getPath().endsWith(".jpg"));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "acmeedu/filebases/com.xh.moral").isDirectory());
        // The result intent is null, so the callback is expected to get the very Uri that was
        // handed to the camera as EXTRA_OUTPUT.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{photo}, chosen.get());

        chrome().onShowFileChooser(webView, chosen::set, null);
        camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled capture still answers the callback, with an empty array, so it is not left
        // waiting.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertArrayEquals(new Uri[0], chosen.get());

        // a photo that arrives after the activity was recreated finds no waiting callback
        chrome().onShowFileChooser(webView, chosen::set, null);
        camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The result goes to the new activity, and the test only requires that this does not
        // throw; webView is re-read because the old one belonged to the destroyed activity.
        activity = controller.recreate().get();
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        webView = activity.findViewById(R.id.web_view);

        // With every permission denied but a rationale still allowed, the stub's isPermanentDenied
        // gives false, and the chooser is expected to show an explanation dialog.
        shadowOf(app()).denyPermissions(TestSupport.PERMISSIONS);
        for (String permission : TestSupport.PERMISSIONS) {
            shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        chrome().onShowFileChooser(webView, chosen::set, null);
        assertTrue(TestSupport.texts(TestSupport.latestDialog()).startsWith("存储、相机、麦克风权限未授予"));
    }

    @Test
    public void x5WebViewLocksTouchesSwallowsSideKeysAndResetsDensity() {
        AtomicReference<Integer> touches = new AtomicReference<>(0);
        webView.setOnTouchListener((v, e) -> {
            touches.set(touches.get() + 1);
            return true;
        });
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
        // With operation turned off, the view consumes the touch (true) without reaching its
        // OnTouchListener; turning it back on lets one touch through.
        webView.setCanOper(false);
        assertTrue(webView.dispatchTouchEvent(down));
        assertEquals(0, (int) touches.get());
        webView.setCanOper(true);
        webView.dispatchTouchEvent(down);
        assertEquals(1, (int) touches.get());

        AtomicReference<Integer> keys = new AtomicReference<>(0);
        webView.setOnKeyListener((v, code, e) -> {
            keys.set(keys.get() + 1);
            return true;
        });
        // The left and right D-pad keys are consumed before the OnKeyListener is ever called.
        assertTrue(webView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT)));
        assertTrue(webView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)));
        assertEquals(0, (int) keys.get());

        // Forcing density to 3 and then calling setOverScrollMode is expected to restore
        // ScreenConfig's density; the delta only absorbs float rounding.
        activity.getResources().getDisplayMetrics().density = 3f;
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        assertEquals(ScreenConfig.getUseDensity(), activity.getResources().getDisplayMetrics().density, 0.0001f);
    }
}
