/*
 * Static helpers for both test classes: they set or clear the platform user through system
 * properties (clearing CPVDUserData's cache each time), grant the runtime permissions, point
 * XHMicroServer at a local address server, drive the main looper while background work finishes,
 * and read or click dialog text by walking the view tree.
 */
package com.xh.moral;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xh.xhcore.common.http.MicroServiceListServer;
import com.xh.xhcore.common.http.XHMicroServer;
import com.xuehai.provider.core.db.CPVDUserData;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The host's part for tests: the platform user, permissions, the address server and the looper. */
public final class TestSupport {
    /**
     * StartFlowTest indexes this array: 0 write storage, 1 read storage, 2 camera, 3 audio.
     */
    public static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    private TestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void signIn(long userId, int schoolId, String token, int environment) {
        System.setProperty("platform.user.id", String.valueOf(userId));
        System.setProperty("platform.user.schoolId", String.valueOf(schoolId));
        System.setProperty("platform.user.token", token);
        System.setProperty("platform.user.environment", String.valueOf(environment));
        // Clearing the cached user makes the next read see the new properties instead of the
        // previous user.
        CPVDUserData.clearCache("user");
    }

    public static void signOut() {
        for (String key : new String[]{"id", "schoolId", "token", "environment"}) {
            System.clearProperty("platform.user." + key);
        }
        // The address property is cleared too, so a later test without serveAddresses gets no
        // address.
        System.clearProperty(XHMicroServer.ADDRESS_PROPERTY);
        CPVDUserData.clearCache("user");
    }

    public static void grantAll() {
        shadowOf(app()).grantPermissions(PERMISSIONS);
    }

    /** Runs a service-address server with the given list and points XHMicroServer at it. */
    public static MicroServiceListServer serveAddresses(String json) throws Exception {
        MicroServiceListServer server = new MicroServiceListServer(json);
        // The property takes the server's URL, so the server has to be created first.
        System.setProperty(XHMicroServer.ADDRESS_PROPERTY, server.getUrl());
        return server;
    }

    /** Runs the main looper (and lets worker threads run) until the condition holds or 5 s pass. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds of 50 ms real sleep plus 50 ms of looper time, about 5 s; a timeout
        // does not fail here, so the caller's assertions do.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // A final idle runs tasks posted during the last round.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** All texts the dialog shows, joined by "|". */
    public static String texts(Dialog dialog) {
        StringBuilder out = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Hidden views and everything under them are skipped, and empty TextViews add nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Depth-first, each text is followed by '|', including the last, so a message and a
            // button read as "message|button|".
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Clicks the visible view of the dialog that shows exactly this text. */
    public static void click(Dialog dialog, String text) {
        View view = find(dialog.getWindow().getDecorView(), text);
        if (view == null) {
            // Fails with the texts the dialog does show, to help when a label changes.
            throw new AssertionError("no " + text + " in " + texts(dialog));
        }
        view.performClick();
        // Idles so handlers posted by the click, such as dismiss or finish, run before the caller
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        // Compares trimmed text and requires isShown; the first depth-first match wins.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
