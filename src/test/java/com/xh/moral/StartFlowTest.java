/*
 * Robolectric tests of the app's start: the initialisation chain in App (context, MMKV, system
 * receiver, density, network callbacks sent through ContextMessage, Glide memory trimming,
 * foreground and background logs) and StartActivity's path from permission checks through the user
 * check and service addresses to the web page. The platform user comes from system properties set
 * by TestSupport, and service addresses come from a local MicroServiceListServer when a test
 * starts one. tearDown clears the user and stops that server.
 */
package com.xh.moral;

import static com.xh.moral.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentCallbacks2;
import android.graphics.Bitmap;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.tencent.mmkv.MMKV;
import com.xh.common.base.ScreenConfig;
import com.xh.common.log.MyLogcatService;
import com.xh.common.receiver.XHSystemRecevier;
import com.xh.common.util.ContextMessage;
import com.xh.common.util.PermissionReqManager;
import com.xh.common.util.Utils;
import com.xh.moral.base.UserInfoBean;
import com.xh.moral.home.ui.WebViewActivity;
import com.xh.moral.start.ui.impl.StartActivity;
import com.xh.moral.utils.FilePathUtil;
import com.xh.xhcore.common.base.XhBaseApplication;
import com.xh.xhcore.common.http.MicroServiceListServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The app's start, login check, service addresses and permissions. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
    /**
     * Set only by tests that serve addresses; tearDown stops it when it is not null.
     */
    private MicroServiceListServer server;

    /** Receives ContextMessage's messages as BaseFragment does. */
    public static class Receiver {
        public final List<Object> values = new ArrayList<>();

        public void onMsgEvent(String key, Object value) {
            // Only network-status messages are kept, so other messages sent through ContextMessage
            // don't change the list compared below.
            if ("net_work_status".equals(key)) {
                values.add(value);
            }
        }
    }

    @After
    public void tearDown() {
        TestSupport.signOut();
        if (server != null) {
            server.stop();
        }
    }

    private ActivityController<StartActivity> launch(Intent extras) {
        // Uses the package's own launcher intent so StartActivity starts as it would from the home
        // screen; extras are merged into it.
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        if (extras != null) {
            launcher.putExtras(extras);
        }
        return Robolectric.buildActivity(StartActivity.class, launcher).setup();
    }

    @Test
    public void appStartInitialisesTheWholeChain() throws Exception {
        assertTrue(app() instanceof App);
        assertEquals(app(), Utils.getContext());
        assertTrue(MMKV.defaultMMKV().encode("k", "v"));
        assertTrue(shadowOf(app()).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver instanceof XHSystemRecevier));
        // App applies ScreenConfig's density to the resources' display metrics.
        assertEquals(ScreenConfig.getUseDensity(), app().getResources().getDisplayMetrics().density, 0.0001f);

        Receiver receiver = new Receiver();
        ContextMessage.register(receiver);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each registered callback gets a loss and then a return; after idling, the receiver saw
        // -1 then 1 in that order.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onLost(ShadowNetwork.newInstance(1));
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        shadowOf(Looper.getMainLooper()).idle();
        ContextMessage.unRegister(receiver);
        assertEquals(Arrays.asList(-1, 1), receiver.values);

        BitmapPool pool = Glide.get(app()).getBitmapPool();
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // put then get returns the same bitmap; the bitmap put back is recycled by
        // TRIM_MEMORY_COMPLETE, and a second one by onLowMemory.
        pool.put(bitmap);
        assertSame(bitmap, pool.get(4, 4, Bitmap.Config.ARGB_8888));
        pool.put(bitmap);
        app().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
        assertTrue(bitmap.isRecycled());
        Bitmap another = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        pool.put(another);
        app().onLowMemory();
        assertTrue(another.isRecycled());

        ActivityController<StartActivity> controller = launch(null);
        // The launched activity becomes the top activity, and its start and stop write the
        // foreground and background log lines under tag "xhhyj".
        assertEquals(controller.get(), ContextMessage.getTopActivity());
        assertTrue(ShadowLog.getLogsForTag("xhhyj").stream().anyMatch(l -> l.msg.contains("app 处于前台")));
        controller.pause().stop();
        assertTrue(ShadowLog.getLogsForTag("xhhyj").stream().anyMatch(l -> l.msg.contains("app 处于后台")));
    }

    @Test
    public void logServiceStartsOnlyForEnvironmentOne() {
        TestSupport.signIn(1001, 20, "tok", 2);
        // onCreate is called again to rerun the initialisation with the new properties:
        // environment 2 starts no log service, while environment 1 starts MyLogcatService.
        app().onCreate();
        assertNull(shadowOf(app()).getNextStartedService());
        TestSupport.signIn(1001, 20, "tok", 1);
        app().onCreate();
        assertEquals(MyLogcatService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void validUserReachesTheWebPageWithTheLaunchersTag() throws Exception {
        TestSupport.grantAll();
        TestSupport.signIn(1001, 20, "tok", 1);
        // Serving WEB011014 lets StartActivity find the address it needs.
        server = TestSupport.serveAddresses("{\"WEB011014\":\"http://127.0.0.1:9/page\"}");
        Intent extras = new Intent().putExtra("tag", 5);
        StartActivity activity = launch(extras).get();
        assertEquals("版本：v1.0.5.20250113", ((TextView) activity.findViewById(R.id.stu_version_name_tv)).getText().toString());
        // Address loading runs off the main thread, so the test waits until the activity finishes.
        TestSupport.idleUntil(activity::isFinishing);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(5, next.getIntExtra("tag", 0));
        assertTrue(activity.isFinishing());
        assertEquals("1001", UserInfoBean.INSTANCE.getMUserId());
        assertEquals("20", UserInfoBean.INSTANCE.getMSchoolId());
        assertEquals("tok", UserInfoBean.INSTANCE.getMToken());
        assertTrue(new File(FilePathUtil.INSTANCE.getXueHaiFileBasePath(), "oper_log").isDirectory());

        // A second enterMainPage on the finished activity starts nothing within 300 ms.
        activity.enterMainPage(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Without a "tag" extra the web page receives -1.
        StartActivity other = launch(new Intent().putExtra("other", 1)).get();
        TestSupport.idleUntil(other::isFinishing);
        assertEquals(-1, shadowOf(other).getNextStartedActivity().getIntExtra("tag", 0));
    }

    @Test
    public void missingUserSeesLoginDialogWhoseButtonExits() {
        TestSupport.grantAll();
        // No signIn here, so the user check fails and the login dialog appears; its button
        // finishes the activity without starting another.
        StartActivity activity = launch(null).get();
        Dialog dialog = TestSupport.latestDialog();
        assertEquals("请从平台登陆|确定|", TestSupport.texts(dialog));
        TestSupport.click(dialog, "确定");
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void initUserInfoRejectsMissingOrZeroIdsAndKeepsEarlierValues() {
        // A zero user or school id, or missing properties, make initUserInfo return false and
        // leave the earlier values (7, 8, "a", 2) in place.
        TestSupport.signIn(7, 8, "a", 2);
        assertTrue(UserInfoBean.INSTANCE.initUserInfo(app()));
        TestSupport.signIn(0, 9, "b", 3);
        assertTrue(!UserInfoBean.INSTANCE.initUserInfo(app()));
        TestSupport.signIn(9, 0, "b", 3);
        assertTrue(!UserInfoBean.INSTANCE.initUserInfo(app()));
        TestSupport.signOut();
        assertTrue(!UserInfoBean.INSTANCE.initUserInfo(app()));
        assertEquals("7", UserInfoBean.INSTANCE.getMUserId());
        assertEquals("8", UserInfoBean.INSTANCE.getMSchoolId());
        assertEquals("a", UserInfoBean.INSTANCE.getMToken());
        assertEquals(2, UserInfoBean.INSTANCE.getMEnvironment());
    }

    @Test
    public void serviceFailureOffersRetryThenExit() throws Exception {
        TestSupport.grantAll();
        TestSupport.signIn(1001, 20, "tok", 1);
        // No address server is started, so loading fails and a dialog offers exit and retry.
        StartActivity activity = launch(null).get();
        TestSupport.idleUntil(() -> TestSupport.latestDialog() != null && TestSupport.latestDialog().isShowing());
        Dialog first = TestSupport.latestDialog();
        assertEquals("服务地址未配置|退出应用|重试|", TestSupport.texts(first));

        // Retry dismisses the first dialog and, after another failed attempt, shows a new one.
        TestSupport.click(first, "重试");
        TestSupport.idleUntil(() -> TestSupport.latestDialog() != first);
        Dialog second = TestSupport.latestDialog();
        assertNotSame(first, second);
        assertTrue(!first.isShowing() && second.isShowing());

        TestSupport.click(second, "退出应用");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedPermissionsShowTheExitDialog() {
        // With nothing granted and a rationale for each permission, the exit dialog names storage,
        // camera and microphone.
        for (String permission : TestSupport.PERMISSIONS) {
            shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        StartActivity activity = launch(null).get();
        Dialog dialog = TestSupport.latestDialog();
        assertEquals("存储、相机、麦克风权限未授予，请退出应用重新授予权限。|确定|", TestSupport.texts(dialog));
        TestSupport.click(dialog, "确定");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permanentDenialOpensSettingsAndTheReturnChecksAgain() {
        // With nothing granted and no rationale, the denial counts as permanent: a toast, then the
        // app's details settings page for package:com.xh.moral.
        ActivityController<StartActivity> controller = launch(null);
        assertEquals("权限已被禁止，请在应用权限系统设置页面打开相关权限", ShadowToast.getTextOfLatestToast());
        Intent settings = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.xh.moral", settings.getDataString());

        TestSupport.grantAll();
        // Returning from settings reruns the check; permissions now pass, and with no user the
        // login dialog appears.
        controller.pause().stop().restart().start().resume();
        assertEquals("请从平台登陆|确定|", TestSupport.texts(TestSupport.latestDialog()));
    }

    @Test
    public void permissionHintMergesDuplicatesAndSkipsUnknown() {
        // The read and write storage permissions merge into one name, the unknown one is dropped,
        // and a list of only unknown permissions leaves just the generic word.
        assertEquals("存储、相机权限", PermissionReqManager.INSTANCE.getPermissionHint(Arrays.asList(
                TestSupport.PERMISSIONS[1], TestSupport.PERMISSIONS[0], "x.UNKNOWN", TestSupport.PERMISSIONS[2])));
        assertEquals("权限", PermissionReqManager.INSTANCE.getPermissionHint(Arrays.asList("x.UNKNOWN")));
    }

    @Test
    public void serviceDefaultsFollowTheUsersEnvironment() {
        // No user gives an empty map; environment 1 gives the production page and an empty
        // SA104021, environment 3 the test page and a non-null SA104021, and an unknown
        // environment 9 empty strings for both.
        assertTrue(defaults().isEmpty());
        TestSupport.signIn(1, 2, "t", 1);
        assertEquals("https://moral-edu.example", defaults().get("WEB011014"));
        assertEquals("", defaults().get("SA104021"));
        TestSupport.signIn(1, 2, "t", 3);
        assertEquals("http://moral-edu.test.example", defaults().get("WEB011014"));
        assertNotNull(defaults().get("SA104021"));
        TestSupport.signIn(1, 2, "t", 9);
        assertEquals("", defaults().get("WEB011014"));
        assertEquals("", defaults().get("SA104021"));
    }

    private static Map<String, String> defaults() {
        // Read afresh on each call so the map reflects the properties just set.
        return XhBaseApplication.getXhBaseApplication().getXHAppConfig().getMicroServerDefaultMap();
    }
}
