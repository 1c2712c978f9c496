/*
 * Robolectric tests for the app's shared parts: the static module registry and its listener chain,
 * density chosen from the build's incremental string, status-bar flags on activity and dialog
 * windows, the permission manager, a button that resizes its parent, per-user file paths, the log
 * service and presenter attach and detach. Much of this is static state kept between tests, such
 * as the registry, ScreenConfig's cached values and the permission manager's lists. tearDown
 * clears the platform user properties and the module registry after each test, and the density
 * test restores its own fields in a finally block.
 */
package com.xh.moral;

import static com.xh.moral.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.xh.common.base.MethodReturn;
import com.xh.common.base.ModuleInterface;
import com.xh.common.base.ModuleManager;
import com.xh.common.base.ScreenConfig;
import com.xh.common.base.XHApplication;
import com.xh.common.dialog.CustomDialog;
import com.xh.common.log.MyLogcatService;
import com.xh.common.mvp.IMyBaseActivity;
import com.xh.common.mvp.MyBasePresenter;
import com.xh.common.base.BaseFragment;
import com.xh.common.util.PermissionReqManager;
import com.xh.common.util.StatusBarHelper;
import com.xh.common.widget.ScrollImageButton;
import com.xh.moral.base.FrameActivity;
import com.xh.moral.base.UserInfoBean;
import com.xh.moral.home.ui.WebViewActivity;
import com.xh.moral.utils.FilePathUtil;
import com.xh.xhcore.common.base.XhBasePresenter;
import com.xh.xhcore.common.util.XHLog;
import com.xh.ztkt.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Module registry, screen config, status bar, permissions helper, widgets, paths, log service, MVP. */
@RunWith(RobolectricTestRunner.class)
public class SharedPartsTest {
    /**
     * Counts every FlakyModule.registerInterface call, including the one that throws; tearDown
     * does not reset it, and only the module test reads it.
     */
    static int flakyTries;
    /**
     * Counts how often ServiceLoader-driven registration ran ServiceModule.
     */
    static int serviceModules;

    /** Fails on its first registration, then registers. */
    public static class FlakyModule implements ModuleInterface {
        @Override
        public void registerInterface() {
            // The pre-increment makes only the first call throw, so the module test can show that
            // a failed registration is retried and a successful one is not repeated.
            if (++flakyTries == 1) {
                throw new IllegalStateException("not yet");
            }
        }
    }

    /** Listed in META-INF/services for ServiceLoader. */
    public static class ServiceModule implements ModuleInterface {
        @Override
        public void registerInterface() {
            serviceModules++;
            // Returning true ends the listener chain for "found", and the value set here is what
            // invoke("found").get() returns.
            ModuleManager.registerListener("found", (ret, params) -> {
                ret.set("service");
                return true;
            });
        }
    }

    /** A caller's page with MyBasePresenter. */
    public static class MvpFragment extends BaseFragment<IMyBaseActivity, MyBasePresenter> implements IMyBaseActivity {
        /**
         * Keeps the presenter that initPresenter built so the test can read its mView field by
         * reflection.
         */
        MyBasePresenter mine;

        @Override
        protected int getLayoutResId() {
            // Any inflatable layout will do here; initView does nothing with its views.
            return R.layout.comment_process_dialog;
        }

        @Override
        protected MyBasePresenter initPresenter() {
            mine = new MyBasePresenter();
            return mine;
        }

        @Override
        protected void initView() {
        }
    }

    @After
    public void tearDown() {
        TestSupport.signOut();
        ModuleManager.clearModuleInterface();
    }

    @Test
    public void moduleManagerRegistersOnceAndInvokesListenersInOrder() {
        // First call throws and is absorbed by the registry (tries = 1), the second succeeds (2),
        // and the third is skipped because the class already registered, so the count stays 2.
        ModuleManager.registerModuleInterface(FlakyModule.class.getName());
        ModuleManager.registerModuleInterface(FlakyModule.class.getName());
        ModuleManager.registerModuleInterface(FlakyModule.class.getName());
        assertEquals(2, flakyTries);
        // registerModules finds ServiceModule through the services listing, and it must run
        // exactly once.
        ModuleManager.registerModules();
        assertEquals(1, serviceModules);
        assertEquals("service", ModuleManager.invoke("found").get());

        List<String> called = new ArrayList<>();
        ModuleManager.Listener first = (ret, params) -> {
            called.add("first");
            ret.set(params[0]);
            return false;
        };
        ModuleManager.registerListener("sum", first);
        // The same listener instance registered twice runs only once, as "first" appears once in
        // called.
        ModuleManager.registerListener("sum", first);
        ModuleManager.registerListener("sum", (ret, params) -> {
            called.add("second");
            ret.set("b");
            return true;
        });
        // This lambda returns the boolean from List.add, but it never runs: the second listener
        // returns true and so stops the chain.
        ModuleManager.registerListener("sum", (ret, params) -> called.add("third"));
        MethodReturn ret = ModuleManager.invoke("sum", "a");
        assertEquals(Arrays.asList("first", "second"), called);
        assertEquals("b", ret.get());
        // get gives the last value set, while getResultList keeps each value set during the invoke
        // in order: "a" from first, then "b" from second.
        assertEquals(Arrays.asList("a", "b"), ret.getResultList());

        ModuleManager.unRegisterListener("sum", first);
        called.clear();
        ModuleManager.invoke("sum", "a");
        assertEquals(List.of("second"), called);
        // After clearModuleInterface an unknown key still yields a MethodReturn whose get is null,
        // and FlakyModule can be registered again (tries = 3), so the clear also forgets
        // registered classes.
        ModuleManager.clearModuleInterface();
        assertNull(ModuleManager.invoke("sum").get());
        ModuleManager.registerModuleInterface(FlakyModule.class.getName());
        assertEquals(3, flakyTries);
    }

    @Test
    public void methodReturnListsOneOrEveryValue() {
        // One set gives a one-element list, and several sets are listed in the order they were
        // made.
        MethodReturn one = new MethodReturn();
        one.set("x");
        assertEquals(List.of("x"), one.getResultList());
        MethodReturn many = new MethodReturn();
        many.set("a");
        many.set("b");
        many.set("c");
        assertEquals(Arrays.asList("a", "b", "c"), many.getResultList());
    }

    /**
     * Resets ScreenConfig's cached plateType and nowUseDensity to -1 before init; without that,
     * init keeps the earlier result, as the "P200" case after the finally-guarded block shows.
     */
    private static float boardDensity(String incremental) {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "INCREMENTAL", incremental);
        ReflectionHelpers.setStaticField(ScreenConfig.class, "plateType", -1);
        ReflectionHelpers.setStaticField(ScreenConfig.class, "nowUseDensity", -1f);
        ScreenConfig.init();
        return ScreenConfig.getUseDensity();
    }

    @Test
    public void screenConfigMapsTheBoardInOrderAndFallsBackToP355C() {
        // Saves the static values the test overwrites so the finally block can put them back for
        // other tests.
        String incremental = Build.VERSION.INCREMENTAL;
        int plate = ScreenConfig.getPlateType();
        float density = ScreenConfig.getUseDensity();
        try {
            // A substring match is enough: "x.P200.y" gives 1.74 and the TYPE_SANXING_P200 plate
            // type.
            assertEquals(1.74f, boardDensity("x.P200.y"), 0f);
            assertEquals(ScreenConfig.TYPE_SANXING_P200, ScreenConfig.getPlateType());
            // "P200_P355C" contains both markers yet gives 1.0, so P355C takes precedence over
            // P200; "other" and the empty string fall back to the same 1.0.
            assertEquals(1.0f, boardDensity("P200_P355C"), 0f);
            assertEquals(1.5625f, boardDensity("1SP02"), 0f);
            assertEquals(1.46875f, boardDensity("P615C"), 0f);
            assertEquals(1.0f, boardDensity("other"), 0f);
            assertEquals(1.0f, boardDensity(""), 0f);
            // No reset here, so init keeps the 1.0 cached by the previous case instead of
            // returning 1.74 for "P200".
            ReflectionHelpers.setStaticField(Build.VERSION.class, "INCREMENTAL", "P200");
            ScreenConfig.init();
            assertEquals(1.0f, ScreenConfig.getUseDensity(), 0f);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "INCREMENTAL", incremental);
            ReflectionHelpers.setStaticField(ScreenConfig.class, "plateType", plate);
            ReflectionHelpers.setStaticField(ScreenConfig.class, "nowUseDensity", density);
        }

        // needWxLogin is true until the package it checks is installed through the shadow package
        // manager, and then false.
        assertTrue(ScreenConfig.needWxLogin());
        PackageInfo tv = new PackageInfo();
        tv.packageName = "com.xh.zhitongyuntch";
        shadowOf(app().getPackageManager()).installPackage(tv);
        assertTrue(ScreenConfig.isAppInstalled(app(), "com.xh.zhitongyuntch"));
        assertFalse(ScreenConfig.needWxLogin());
    }

    @Test
    public void statusBarHelperOnActivityAndDialogWindows() {
        // FrameActivity's setup already sets the fullscreen-layout and light-status-bar flags and
        // a transparent status bar, as the next two assertions check.
        FrameActivity activity = Robolectric.buildActivity(FrameActivity.class).setup().get();
        View decor = activity.getWindow().getDecorView();
        int nav = 0x00001000 | 0x00000002;
        int full = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        int light = full | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        assertEquals(light, decor.getSystemUiVisibility() & light);
        assertEquals(Color.TRANSPARENT, activity.getWindow().getStatusBarColor());

        StatusBarHelper helper = new StatusBarHelper(activity.getWindow(), true);
        // Passing false clears the light-status-bar bit on the same decor view.
        helper.initFragmentSystemUi(false);
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // The listener installed here answers a visibility change of 0 by setting exactly the full
        // flags.
        helper.hideActivityBottomNav(true, false);
        decor.dispatchSystemUiVisibilityChanged(0);
        assertEquals(full, decor.getSystemUiVisibility());
        // Takes a color resource id, not a color; dialog_button resolves to #EC742E.
        helper.setStatusBarColor(R.color.dialog_button);
        assertEquals(Color.parseColor("#EC742E"), activity.getWindow().getStatusBarColor());

        Dialog dialog = new CustomDialog(activity);
        StatusBarHelper dialogHelper = new StatusBarHelper(dialog.getWindow(), false);
        // Before show the dialog window is not focusable; after show and an idle the flag is gone,
        // and a visibility reset to 0 is answered with the nav flags.
        dialogHelper.hideDialogBottomNav(dialog);
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        assertTrue((attributes.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, dialog.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        View dialogDecor = dialog.getWindow().getDecorView();
        dialogDecor.setSystemUiVisibility(0);
        dialogDecor.dispatchSystemUiVisibilityChanged(0);
        assertEquals(nav, dialogDecor.getSystemUiVisibility());
    }

    @Test
    public void permissionManagerAsksSpecialPermissionsFirst() throws Exception {
        FrameActivity activity = Robolectric.buildActivity(FrameActivity.class).setup().get();
        List<String> ran = new ArrayList<>();
        // With all four PERMISSIONS granted, the callback runs synchronously, before
        // checkAllPermission returns.
        TestSupport.grantAll();
        PermissionReqManager.INSTANCE.checkAllPermission(activity, () -> {
            ran.add("ok");
            return kotlin.Unit.INSTANCE;
        });
        assertEquals(List.of("ok"), ran);
        // The two assertions pin hasPermission's result for the camera when granted (false) and
        // when denied (true).
        assertFalse(PermissionReqManager.INSTANCE.hasPermission(activity, Manifest.permission.CAMERA));

        shadowOf(app()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.SYSTEM_ALERT_WINDOW);
        assertTrue(PermissionReqManager.INSTANCE.hasPermission(activity, Manifest.permission.CAMERA));
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.SYSTEM_ALERT_WINDOW, true);
        // specialPermissions is a private list on the singleton; clearing it in finally keeps the
        // added entry from reaching later tests even if the call throws.
        List<String> special = ReflectionHelpers.getField(PermissionReqManager.INSTANCE, "specialPermissions");
        special.add(Manifest.permission.SYSTEM_ALERT_WINDOW);
        try {
            PermissionReqManager.INSTANCE.checkAllPermission(activity, () -> {
                ran.add("again");
                return kotlin.Unit.INSTANCE;
            });
        } finally {
            special.clear();
        }
        // The denied special permission produces a toast and a dialog, and the callback is not
        // run, so ran still holds only "ok".
        assertEquals("前往系统页面获取悬浮窗权限", ShadowToast.getTextOfLatestToast());
        assertEquals("悬浮窗权限未授予，请退出应用重新授予权限。|确定|", TestSupport.texts(TestSupport.latestDialog()));
        assertEquals(List.of("ok"), ran);
    }

    @Test
    public void scrollImageButtonResizesItsParentWithinBounds() {
        FrameActivity activity = Robolectric.buildActivity(FrameActivity.class).setup().get();
        // The parent gets height 400 in the content view; after idling, its layout params hold
        // 400, which the drags below start from.
        FrameLayout parent = new FrameLayout(activity);
        ScrollImageButton button = new ScrollImageButton(activity);
        parent.addView(button, new FrameLayout.LayoutParams(50, 50));
        activity.setContentView(parent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
        shadowOf(Looper.getMainLooper()).idle();
        button.setMinAndMaxHeight(100, 500);

        // Moving from 20 to 50 is a 30 px drag, so the parent goes from 400 to 430.
        assertEquals(430, drag(button, parent, 20, 50));
        // 430 + 100 = 530 is clamped to the 500 maximum, and a further 600 stays at 500.
        assertEquals(500, drag(button, parent, 0, 100));
        assertEquals(500, drag(button, parent, 0, 600));
        // 500 - 400 = 100 lands exactly on the minimum.
        assertEquals(100, drag(button, parent, 0, -400));
        // setHeight writes straight into the parent's layout params.
        button.setHeight(250);
        assertEquals(250, parent.getLayoutParams().height);

        // Once a scroll listener is set, a drag no longer changes the height (it stays 250) and a
        // toast is shown instead.
        button.setOnScrollListener(new ScrollImageButton.OnScrollListener() {
            @Override
            public void onScroll(int y) {
            }

            @Override
            public void onScrollEnd() {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(250, drag(button, parent, 0, 100));
        assertEquals("编辑状态下的几何图形尚未保存,先保存!", ShadowToast.getTextOfLatestToast());
    }

    /** Touches down at downY, moves to y, lets the layout settle and gives the parent's height. */
    private static int drag(View button, View parent, float downY, float y) {
        // Idles first so pending layout from earlier calls is done before the touch stream begins;
        // all three events use x = 1.
        shadowOf(Looper.getMainLooper()).idle();
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, downY, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, y, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the layout params, not the measured height, because that is what the button
        // changes.
        return parent.getLayoutParams().height;
    }

    @Test
    public void filePathsFollowTheUsersSchoolAndId() {
        TestSupport.signIn(1001, 20, "tok", 1);
        // initUserInfo loads the signed-in ids, which the paths below depend on: school 20 is in
        // the root and user 1001 is at the end of the base.
        assertTrue(UserInfoBean.INSTANCE.initUserInfo(app()));
        String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/xuehai/20/";
        String base = root + "filebases/com.xh.moral/1001";
        FilePathUtil paths = FilePathUtil.INSTANCE;
        assertEquals(base, paths.getXueHaiFileBasePath());
        assertEquals(root + "databases/com.xh.moral/1001/", paths.getDbPath());
        assertEquals(base + "/oper_log", paths.getOperationLogPath());
        // Asking for the operation-log path also creates that directory.
        assertTrue(new File(base + "/oper_log").isDirectory());
        assertEquals(base + "/browser_cache", paths.getCachePath());
        // The audio path takes the URL's last segment without its extension: "hello.mp3" becomes
        // "hello".
        assertEquals(base + "/word_audio/hello", paths.getWordAudioLocalPath("http://a/b/hello.mp3"));
        assertEquals(base + "/xhmoralapp_resource/", paths.getDownLoadPath());
        assertEquals(base + "/sample_video/a.mp4", paths.getCloudBeanDownloadPath("a.mp4"));
        // The temporary download path is the final path with "temp" appended to the file name.
        assertEquals(base + "/sample_video/a.mp4temp", paths.getCloudBeanDownloadTempPath("a.mp4"));
    }

    @Test
    public void logServiceStartsOnceAndStops() throws Exception {
        XHApplication application = (XHApplication) app();
        // Returns false when no log service was started yet.
        assertFalse(application.stopLogcatService());
        application.startLogcatService();
        assertEquals(MyLogcatService.class.getName(), shadowOf(app()).peekNextStartedService().getComponent().getClassName());
        // The shadow only records startService intents, so the service is created here to let
        // XHLog lines reach xhlog.txt in the files directory.
        ServiceController<MyLogcatService> service = Robolectric.buildService(MyLogcatService.class).create();
        XHLog.v("Moral", "kept line");
        assertTrue(new String(Files.readAllBytes(new File(app().getFilesDir(), "xhlog.txt").toPath()),
                StandardCharsets.UTF_8).contains("Moral: kept line"));
        // A second start records no new intent: the started list still holds one.
        application.startLogcatService();
        assertEquals(1, shadowOf(app()).getAllStartedServices().size());
        assertTrue(application.stopLogcatService());
        assertEquals(MyLogcatService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        service.destroy();

        assertEquals("1500", application.getC());
        // The user id and session set here are read back through getM and getS.
        application.setUserId("u1");
        application.setSession("s1");
        assertEquals("u1", application.getM());
        assertEquals("s1", application.getS());
    }

    @Test
    public void presentersGetTheirViewAndLoseItOnDestroy() {
        TestSupport.signIn(1001, 20, "tok", 1);
        ActivityController<WebViewActivity> web = Robolectric.buildActivity(WebViewActivity.class).setup();
        // The presenter field is private, so reflection reads it and its mView.
        XhBasePresenter<?> presenter = ReflectionHelpers.getField(web.get(), "presenter");
        assertSame(web.get(), ReflectionHelpers.getField(presenter, "mView"));

        ActivityController<FrameActivity> host = Robolectric.buildActivity(FrameActivity.class).setup();
        MvpFragment fragment = new MvpFragment();
        // commitNow runs the fragment lifecycle at once, so initPresenter has set mine before the
        // assertion.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertSame(fragment, ReflectionHelpers.getField(fragment.mine, "mView"));

        web.pause().stop().destroy();
        host.pause().stop().destroy();
        // Destroying each host clears its presenter's mView.
        assertNull(ReflectionHelpers.getField(presenter, "mView"));
        assertNull(ReflectionHelpers.getField(fragment.mine, "mView"));
    }
}
