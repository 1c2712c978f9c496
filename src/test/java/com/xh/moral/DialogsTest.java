/*
 * Robolectric tests that drive the dialog helpers on a live FrameActivity and check shown texts,
 * cancelability, which button callbacks fire, which dialogs close and which activity owns a
 * dialog. Texts are compared as TestSupport.texts strings such as 标题|内容|取消|好| for title, content
 * and two buttons, and buttons are clicked by their label. Each callback appends a word to clicks,
 * so one list assertion checks both which callbacks ran and their order.
 */
package com.xh.moral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;
import android.widget.TextView;

import com.xh.common.dialog.CommonDialogHelper;
import com.xh.common.dialog.CommonNewInstanceDialogHelper;
import com.xh.common.dialog.SingleBtnDialogHelper;
import com.xh.moral.base.FrameActivity;
import com.xh.ztkt.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/** The shared dialogs and FrameActivity's error dialogs, on a running activity. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * JUnit makes a new test instance per test, so each test starts with an empty list.
     */
    private final List<String> clicks = new ArrayList<>();
    private ActivityController<FrameActivity> controller;
    private FrameActivity activity;

    private final CommonDialogHelper.IDialogButtonOnClickListener listener = new CommonDialogHelper.IDialogButtonOnClickListener() {
        @Override
        public void firstButtonClick() {
            clicks.add("first");
        }

        @Override
        public void secButtonClick() {
            clicks.add("sec");
        }
    };

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so dialogs have a visible
        // owner.
        controller = Robolectric.buildActivity(FrameActivity.class).setup();
        activity = controller.get();
    }

    private static CommonDialogHelper helper() {
        return CommonDialogHelper.getInstance();
    }

    /**
     * Unwraps context wrappers until it reaches the Activity a dialog was built on; it assumes the
     * chain ends in one.
     */
    private static Context owner(Context context) {
        while (!(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context;
    }

    @Test
    public void twoButtonDialogCallsBackThenResetsTheSharedTexts() {
        // show(false) makes this dialog non-cancelable, and the bold tag is rendered rather than
        // shown as text.
        helper().setTitle("标题").setMsgContent("<b>内容</b>").setFirstButtonText("取消").setSecButtonText("好")
                .setCallBackListener(listener).show(false);
        Dialog dialog = TestSupport.latestDialog();
        assertEquals("标题|内容|取消|好|", TestSupport.texts(dialog));
        // The content text size is kept to check that the reset below restores the same style.
        float contentSize = ((TextView) dialog.findViewById(R.id.tvDialogContent)).getTextSize();
        assertFalse(shadowOf(dialog).isCancelable());
        TestSupport.click(dialog, "好");
        assertEquals(List.of("sec"), clicks);
        assertFalse(dialog.isShowing());

        // After the earlier dialog, title and content are empty again and the buttons read 取消 and
        // 确认; with show(true, false) a click still calls back but leaves the dialog open, so
        // dismissAllDialog closes it.
        helper().setCallBackListener(listener).show(true, false);
        Dialog reset = TestSupport.latestDialog();
        assertEquals("取消|确认|", TestSupport.texts(reset));
        TextView content = reset.findViewById(R.id.tvDialogContent);
        assertEquals(contentSize, content.getTextSize(), 0.01f);
        TestSupport.click(reset, "取消");
        assertTrue(reset.isShowing());
        assertEquals(List.of("sec", "first"), clicks);
        helper().dismissAllDialog();
        assertFalse(reset.isShowing());

        // no callback set: the button only closes the dialog
        helper().setCallBackListener(null).setMsgContent("无回调").show();
        Dialog plain = TestSupport.latestDialog();
        TestSupport.click(plain, "确认");
        assertFalse(plain.isShowing());
    }

    @Test
    public void singleButtonDialogsShowOneAtATimeAndTheirButtonClosesAll() {
        // This two-button dialog stays open while the single-button dialogs that follow replace
        // one another.
        helper().setMsgContent("两个").setSecButtonText("好").show();
        Dialog pair = TestSupport.latestDialog();
        helper().setMsgContent("网络").setFirstButtonText("知道了").setCallBackListener(listener).showSingleDialog();
        Dialog network = TestSupport.latestDialog();
        assertEquals("网络|知道了|", TestSupport.texts(network));
        helper().setMsgContent("宽").setFirstButtonText("知道了").showSingleDialog480();
        Dialog wide = TestSupport.latestDialog();
        assertFalse(network.isShowing());
        assertTrue(wide.isShowing() && pair.isShowing());
        helper().setTitle("单行标题").setMsgContent("内容").setFirstButtonText("好的").showSingleLineDialog(false);
        Dialog singleLine = TestSupport.latestDialog();
        assertFalse(wide.isShowing());
        assertEquals("单行标题|内容|好的|", TestSupport.texts(singleLine));

        // The listener set for the network dialog is still in place; one click records a single
        // first-button call and also closes the two-button dialog.
        TestSupport.click(singleLine, "好的");
        assertEquals(List.of("first"), clicks);
        assertFalse(singleLine.isShowing() || pair.isShowing());

        // The int overload sets the root view's width, here 321.
        helper().setMsgContent("定宽").setFirstButtonText("好").showSingleDialog(321);
        assertEquals(321, TestSupport.latestDialog().findViewById(R.id.rl_dialog_root).getLayoutParams().width);
    }

    @Test
    public void progressShowsAndHidesAndAFinishingTopHandsDialogsDown() {
        // false makes the progress dialog non-cancelable; getDialog returns the dialog just shown.
        helper().showProgress(false);
        Dialog progress = helper().getDialog();
        assertTrue(progress.isShowing());
        assertFalse(shadowOf(progress).isCancelable());
        helper().hideProgress();
        assertFalse(progress.isShowing());

        // A second activity is finished but not destroyed; the next dialog must attach to the
        // first one underneath.
        FrameActivity top = Robolectric.buildActivity(FrameActivity.class).setup().get();
        top.finish();
        helper().setMsgContent("下层").show();
        assertSame(activity, owner(TestSupport.latestDialog().getContext()));
    }

    @Test
    public void singleBtnDialogCallsBackAndClosesWithItsActivity() {
        // This helper's listener has one method, so a lambda fits.
        SingleBtnDialogHelper.getInstance().setTitle("标题").setMsgContent("内容").setSecButtonText("知道了")
                .setCallBackListener(() -> clicks.add("sec")).show();
        Dialog dialog = TestSupport.latestDialog();
        assertEquals("标题|内容|知道了|", TestSupport.texts(dialog));
        TestSupport.click(dialog, "知道了");
        assertEquals(List.of("sec"), clicks);
        assertFalse(dialog.isShowing());

        List<String> dismissed = new ArrayList<>();
        SingleBtnDialogHelper.getInstance().setMsgContent("自定义").setSecButtonText("好")
                .setDismissListener(d -> dismissed.add("custom")).show();
        TestSupport.latestDialog().dismiss();
        // Dialog dismiss listeners run from a posted message, so the looper is idled before
        // checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("custom"), dismissed);

        SingleBtnDialogHelper.getInstance().setMsgContent("随页面关闭").setSecButtonText("好").show();
        Dialog onFinish = TestSupport.latestDialog();
        // Finishing the owning activity is enough to close this dialog.
        activity.finish();
        assertFalse(onFinish.isShowing());

        ActivityController<FrameActivity> other = Robolectric.buildActivity(FrameActivity.class).setup();
        SingleBtnDialogHelper.getInstance().setMsgContent("随销毁关闭").setSecButtonText("好").show();
        Dialog onDestroy = TestSupport.latestDialog();
        // The dialog belongs to the newest activity, so destroying the older controller leaves it
        // open and only destroying its own owner closes it.
        assertSame(other.get(), owner(onDestroy.getContext()));
        controller.pause().stop().destroy();
        assertTrue(onDestroy.isShowing());
        other.pause().stop().destroy();
        assertFalse(onDestroy.isShowing());
    }

    @Test
    public void newInstanceDialogsAreIndependent() {
        CommonNewInstanceDialogHelper.IDialogButtonOnClickListener newListener = new CommonNewInstanceDialogHelper.IDialogButtonOnClickListener() {
            @Override
            public void firstButtonClick() {
                clicks.add("exit");
            }

            @Override
            public void secButtonClick() {
                clicks.add("retry");
            }
        };
        // Each getInstance call yields a separate helper, so the two dialogs keep their own titles
        // and close independently.
        CommonNewInstanceDialogHelper.getInstance().setTitle("一").setFirstButtonText("退出应用").setSecButtonText("重试")
                .setCallBackListener(newListener).show(false);
        Dialog first = TestSupport.latestDialog();
        CommonNewInstanceDialogHelper.getInstance().setTitle("二").setFirstButtonText("退出应用").setSecButtonText("重试")
                .setCallBackListener(newListener).show(false);
        Dialog second = TestSupport.latestDialog();
        assertNotSame(first, second);
        assertEquals("一|退出应用|重试|", TestSupport.texts(first));
        TestSupport.click(first, "重试");
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
        TestSupport.click(second, "退出应用");
        assertEquals(List.of("retry", "exit"), clicks);
    }

    @Test
    public void frameActivityDataErrorDialogs() {
        // An empty message shows the default 获取数据失败 with 重试 and 退出; 重试 runs the function passed
        // in.
        activity.getDataError("", () -> {
            clicks.add("retry");
            // Kotlin function types returning Unit are satisfied from Java by returning
            // Unit.INSTANCE.
            return Unit.INSTANCE;
        });
        Dialog dialog = TestSupport.latestDialog();
        assertEquals("获取数据失败|重试|退出|", TestSupport.texts(dialog));
        TestSupport.click(dialog, "重试");
        assertEquals(List.of("retry"), clicks);

        // With false as the third argument the first button reads 取消 and does not finish the
        // activity.
        activity.getDataError("出错了", () -> Unit.INSTANCE, false);
        TestSupport.click(TestSupport.latestDialog(), "取消");
        assertFalse(activity.isFinishing());

        activity.getGWTDataError(false, null, () -> Unit.INSTANCE);
        // Spaces are stripped before comparing, so only the words matter.
        assertEquals("获取数据失败|确定|", TestSupport.texts(TestSupport.latestDialog()).replace(" ", ""));
        TestSupport.click(TestSupport.latestDialog(), "确定");
        assertFalse(activity.isFinishing());
        // A null flag behaves like false; only true makes 确定 finish the activity.
        activity.getGWTDataError(null, null, () -> Unit.INSTANCE);
        TestSupport.click(TestSupport.latestDialog(), "确定");
        assertFalse(activity.isFinishing());
        activity.getGWTDataError(true, "网关错误", () -> Unit.INSTANCE);
        TestSupport.click(TestSupport.latestDialog(), "确定");
        assertTrue(activity.isFinishing());

        // A fresh activity is needed because the first one is already finishing; the default
        // getDataError finishes it on 退出.
        FrameActivity other = Robolectric.buildActivity(FrameActivity.class).setup().get();
        other.getDataError("出错了", () -> Unit.INSTANCE);
        TestSupport.click(TestSupport.latestDialog(), "退出");
        assertTrue(other.isFinishing());
    }
}
