/*
 * These tests host fragments in a Robolectric FrameActivity that has been built and resumed. They
 * show dialog fragments or attach a page fragment, then check views, window width, cancel flags
 * and callbacks. Each nested fragment subclass appends event strings to the shared static calls
 * list. setUp clears that list before it builds a fresh activity, so every test compares calls
 * against an exact sequence. After each show, click or broadcast, the test idles the main looper
 * so committed transactions and posted work run before any assertion.
 */
package com.xh.moral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.xh.common.base.BaseDialogFragment;
import com.xh.common.base.BaseFragment;
import com.xh.common.dialog.CommonDialogHelper;
import com.xh.common.util.ContextMessage;
import com.xh.common.widget.MessageDialogFragment;
import com.xh.moral.base.DefaultXhPresenter;
import com.xh.moral.base.FrameActivity;
import com.xh.xhcore.common.base.XhBasePresenter;
import com.xh.xhcore.common.util.XHScreenUtil;
import com.xh.ztkt.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** MessageDialogFragment on BaseDialogFragment, and BaseFragment, hosted by a running activity. */
@RunWith(RobolectricTestRunner.class)
public class FragmentsTest {
    /**
     * Static so the static nested fragments can append to it. It holds event strings in arrival
     * order and is emptied in setUp.
     */
    private static final List<String> calls = new ArrayList<>();
    private ActivityController<FrameActivity> controller;
    private FrameActivity activity;

    /** A caller's dialog with the head bar. */
    public static class HeadDialog extends BaseDialogFragment {
        @Override
        protected int getRootViewLayout() {
            return R.layout.comm_network_dialog;
        }

        @Override
        protected boolean isNeedHeadView() {
            // Returning true gives the dialog the head bar. The network test clicks that bar's
            // iv_head_left icon to dismiss the dialog.
            return true;
        }

        @Override
        protected void initView() {
        }

        @Override
        protected void netWorkChange(boolean isConnect, int netType) {
            // A broadcast of -1 therefore records "net false -1".
            calls.add("net " + isConnect + " " + netType);
        }
    }

    /** A caller's page on BaseFragment. */
    public static class PageFragment extends BaseFragment<Object, XhBasePresenter<Object>> {
        /**
         * Kept so tests can read the presenter's mView field by reflection, once after attach and
         * once after destroy.
         */
        XhBasePresenter<Object> myPresenter;

        @Override
        protected int getLayoutResId() {
            return R.layout.comm_alert_dialog;
        }

        @Override
        protected XhBasePresenter<Object> initPresenter() {
            myPresenter = new DefaultXhPresenter();
            return myPresenter;
        }

        @Override
        protected void initView() {
            findViewById(R.id.tvFirstButton).setOnClickListener(v -> calls.add("click"));
        }

        @Override
        protected void onFragmentVisibleChange(boolean isVisible) {
            // Records every change the base reports. The page test shows that a repeated false
            // hint adds no entry.
            calls.add("visible " + isVisible);
        }

        @Override
        public void onPermissionsGranted(int requestCode, List<String> grantedPermissions) {
            // The one-argument requestPermission arrives here with code 2001, as the permission
            // test expects.
            calls.add("granted " + requestCode + " " + grantedPermissions);
        }

        @Override
        public void onPermissionsDenied(int requestCode, List<String> deniedPermissions) {
            calls.add("denied " + requestCode + " " + deniedPermissions);
        }

        @Override
        protected void onMyDestroy() {
            // The base teardown runs before the entry is recorded. The test checks "destroy"
            // alongside a null presenter mView.
            super.onMyDestroy();
            calls.add("destroy");
        }
    }

    @Before
    public void setUp() {
        calls.clear();
        // setup() takes the activity through create, start and resume, so fragments can be shown
        // and committed at once.
        controller = Robolectric.buildActivity(FrameActivity.class).setup();
        activity = controller.get();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, such as pending fragment transactions and
        // posted clicks, so assertions see their effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void messageDialogWithOneButtonCallsBackThenDismisses() {
        // The title is left at its default here. The second test has to call setTitleVisible(true)
        // to show one.
        MessageDialogFragment fragment = new MessageDialogFragment().setIsSingleButton(true)
                .setContentInfo("内容", -1, -1).setOnSingleText("知道了").setOnSingleClickListener(() -> calls.add("single"));
        fragment.show(activity.getSupportFragmentManager(), "msg");
        idle();
        Dialog dialog = fragment.getDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_hint_dialog_title).getVisibility());
        assertEquals("内容", ((TextView) dialog.findViewById(R.id.tv_hint_dialog_content)).getText().toString());
        // A single-button dialog has no confirm button in its view tree, so the lookup returns
        // null.
        assertNull(dialog.findViewById(R.id.btn_hint_dialog_confirm));
        // Without a width from newInstance, the width is 60% of the screen width truncated to int.
        // For example, a 320-pixel screen gives 192.
        assertEquals((int) (XHScreenUtil.getScreenWidth() * 0.6), dialog.getWindow().getAttributes().width);
        // Both cancel paths stay off by default. The two-button test switches them on explicitly.
        assertFalse(shadowOf(dialog).isCancelable());
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());

        dialog.findViewById(R.id.tv_single).performClick();
        idle();
        assertEquals(List.of("single"), calls);
        // The single button runs its listener and also dismisses the fragment.
        assertFalse(fragment.isAdded());
    }

    @Test
    public void messageDialogWithTwoButtonsKeepsOpenOnConfirmAndClosesOnCancel() {
        int size = android.R.dimen.app_icon_size;
        MessageDialogFragment fragment = MessageDialogFragment.newInstance(size, size).setTitleVisible(true)
                .setTitleInfo(R.string.confirm, -1, -1).setContentInfo(R.string.app_name, -1, -1)
                .setOnConfirmBtnText("确认").setOnCancelBtnText("放弃").setOnCancelEnable(true).setOnTouchOutside(true)
                .setOnConfirmClickListener(() -> calls.add("confirm")).setOnCancelClickListener(() -> calls.add("cancel"));
        fragment.show(activity.getSupportFragmentManager(), "msg");
        idle();
        Dialog dialog = fragment.getDialog();
        TextView title = dialog.findViewById(R.id.tv_hint_dialog_title);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals("确定", title.getText().toString());
        assertEquals((int) activity.getResources().getDimension(size), dialog.getWindow().getAttributes().width);
        assertTrue(shadowOf(dialog).isCancelable());
        assertTrue(shadowOf(dialog).isCancelableOnTouchOutside());
        assertEquals("确认", ((TextView) dialog.findViewById(R.id.btn_hint_dialog_confirm)).getText().toString());

        // Confirm runs its listener but leaves the fragment added. Only cancel, two steps later,
        // removes it.
        dialog.findViewById(R.id.btn_hint_dialog_confirm).performClick();
        idle();
        assertTrue(fragment.isAdded());
        dialog.findViewById(R.id.btn_hint_dialog_cancle).performClick();
        idle();
        assertEquals(List.of("confirm", "cancel"), calls);
        assertFalse(fragment.isAdded());
    }

    @Test
    public void baseDialogFragmentFollowsTheNetworkShowsProgressAndReplacesByTag() {
        HeadDialog head = new HeadDialog();
        head.show(activity.getSupportFragmentManager(), "head");
        idle();
        // -1 on the net_work_status channel is a disconnect. It clears netWorkStatus, calls
        // netWorkChange and raises the no-network dialog with one button.
        ContextMessage.sendMsg("net_work_status", -1);
        idle();
        assertFalse(head.netWorkStatus);
        assertEquals(List.of("net false -1"), calls);
        assertTrue(head.getHasNoNetWorkStatus());
        assertEquals("网络未连接，请检查网络设置|确定|", TestSupport.texts(TestSupport.latestDialog()));

        // The progress dialog opened here cannot be cancelled, and hideProgress closes that same
        // dialog instance.
        head.showProgress("false");
        Dialog progress = TestSupport.latestDialog();
        assertTrue(progress.isShowing());
        assertFalse(shadowOf(progress).isCancelable());
        head.hideProgress();
        assertFalse(progress.isShowing());

        head.getDialog().findViewById(R.id.iv_head_left).performClick();
        idle();
        assertFalse(head.isAdded());

        MessageDialogFragment first = new MessageDialogFragment();
        // Both fragments use the tag "same". The second call removes the first fragment, attaches
        // itself under the tag and keeps the Bundle it was given as its arguments.
        first.removeAndShowDialog("same", new Bundle());
        idle();
        MessageDialogFragment second = new MessageDialogFragment();
        Bundle arguments = new Bundle();
        second.removeAndShowDialog("same", arguments);
        idle();
        assertSame(second, activity.getSupportFragmentManager().findFragmentByTag("same"));
        assertFalse(first.isAdded());
        assertSame(arguments, second.getArguments());
    }

    @Test
    public void baseFragmentRunsItsPageHooks() throws InterruptedException {
        PageFragment page = new PageFragment();
        // commitNow attaches the page synchronously, so initPresenter and initView have already
        // run when the next assertions read them.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        idle();
        // On attach the presenter's mView points back at the page.
        assertSame(page, ReflectionHelpers.getField(page.myPresenter, "mView"));
        page.setUserVisibleHint(false);
        page.setUserVisibleHint(false);
        page.setUserVisibleHint(true);
        // Attaching gives the first "visible true". The first false hint gives "visible false",
        // the repeated false adds nothing, and true adds the last entry.
        assertEquals(List.of("visible true", "visible false", "visible true"), calls);

        calls.clear();
        View button = page.getView().findViewById(R.id.tvFirstButton);
        // A second tap right after the first records no click. After 600 ms of looper time, the
        // third tap counts again.
        tap(button);
        tap(button);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        tap(button);
        assertEquals(List.of("click", "click"), calls);

        calls.clear();
        // -1 sets the no-network flag and 1 clears it.
        ContextMessage.sendMsg("net_work_status", -1);
        idle();
        assertTrue(page.getHasNoNetWorkStatus());
        ContextMessage.sendMsg("net_work_status", 1);
        idle();
        assertFalse(page.getHasNoNetWorkStatus());

        page.showProgress("false");
        // showProgress uses the shared CommonDialogHelper singleton's dialog, not one owned by the
        // page.
        assertTrue(CommonDialogHelper.getInstance().getDialog().isShowing());
        page.hideProgress();
        assertTrue(page.showDialog(new View(activity)).isShowing());

        // Destroying the activity runs onMyDestroy once and leaves the presenter's mView null.
        controller.pause().stop().destroy();
        assertEquals(List.of("destroy"), calls);
        assertNull(ReflectionHelpers.getField(page.myPresenter, "mView"));

        // the keyboard is hidden 500 ms later, when the page has already left its activity
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // While it is installed, uncaught exceptions from any thread, including the delayed
        // keyboard task, land in crashes. The 800 ms sleep outlasts that delay, and the old
        // handler is restored before the assertion.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        page.hideSoftKeyboard();
        Thread.sleep(800);
        Thread.setDefaultUncaughtExceptionHandler(handler);
        assertEquals(List.of(), crashes);
    }

    @Test
    public void baseFragmentRequestsPermissionsThroughAndPermission() {
        PageFragment page = new PageFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        calls.clear();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // CAMERA is already granted, so this request reports "granted 2001" straight away.
        page.requestPermission(Manifest.permission.CAMERA);
        assertTrue(page.hasPermission(Manifest.permission.CAMERA));

        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // With CAMERA denied, the request goes through the activity. The test then feeds a denied
        // result back, which reaches onPermissionsDenied with code 7 and leaves an alert dialog
        // showing.
        page.requestPermission(7, Manifest.permission.CAMERA);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals(List.of("granted 2001 [android.permission.CAMERA]", "denied 7 [android.permission.CAMERA]"), calls);
        assertFalse(page.hasPermission(Manifest.permission.CAMERA));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /**
     * Real down and up touch events run the view's own touch handling, which posts the click,
     * instead of calling performClick directly. idle then runs the posted click.
     */
    private static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }
}
