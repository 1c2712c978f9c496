// Stand-in for AndPermission 1.x (com.yanzhenjie.permission; the served 1.1.2 takes only
// support-library fragments): requests go through an androidx Fragment's requestPermissions and
// come back through onRequestPermissionsResult.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class AndPermission {

    public static Request with(Fragment fragment) {
        return new Request(fragment);
    }

    /**
     * Checks each permission through Context.checkSelfPermission on every API level, whereas
     * AndPermission 1.x answers true below Android 6.0 without checking.
     */
    public static boolean hasPermission(Context context, String... permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasAlwaysDeniedPermission(Activity activity, List<String> deniedPermissions) {
        for (String permission : deniedPermissions) {
            if (!activity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    public static SettingDialog defaultSettingDialog(Activity activity, int requestCode) {
        return new SettingDialog(activity, requestCode);
    }

    public static RationaleDialog rationaleDialog(Context context, Rationale rationale) {
        return new RationaleDialog(context, rationale);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, PermissionListener listener) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
        }
        if (denied.isEmpty()) {
            listener.onSucceed(requestCode, granted);
        } else {
            listener.onFailed(requestCode, denied);
        }
    }

    public static class Request implements Rationale {
        private final Fragment fragment;
        private int requestCode;
        private String[] permissions = new String[0];
        private RationaleListener rationaleListener;

        Request(Fragment fragment) {
            this.fragment = fragment;
        }

        public Request requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Request permission(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public Request rationale(RationaleListener listener) {
            this.rationaleListener = listener;
            return this;
        }

        public void send() {
            if (hasPermission(fragment.requireContext(), permissions)) {
                answerWithCurrentState();
                return;
            }
            if (rationaleListener != null) {
                for (String permission : permissions) {
                    if (fragment.shouldShowRequestPermissionRationale(permission)) {
                        rationaleListener.showRequestPermissionRationale(requestCode, this);
                        return;
                    }
                }
            }
            resume();
        }

        @Override
        public void resume() {
            fragment.requestPermissions(permissions, requestCode);
        }

        @Override
        public void cancel() {
            answerWithCurrentState();
        }

        private void answerWithCurrentState() {
            int[] results = new int[permissions.length];
            for (int i = 0; i < permissions.length; i++) {
                results[i] = fragment.requireContext().checkSelfPermission(permissions[i]);
            }
            fragment.onRequestPermissionsResult(requestCode, permissions, results);
        }
    }

    public static class SettingDialog {
        private final Activity activity;
        private final int requestCode;

        SettingDialog(Activity activity, int requestCode) {
            this.activity = activity;
            this.requestCode = requestCode;
        }

        public void show() {
            new AlertDialog.Builder(activity).setTitle("权限申请失败")
                    .setMessage("您拒绝了我们必要的权限，请在设置中授权！")
                    .setPositiveButton("设置", (dialog, which) -> activity.startActivityForResult(
                            new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", activity.getPackageName(), null)), requestCode))
                    .setNegativeButton("取消", null)
                    .show();
        }
    }

    public static class RationaleDialog {
        private final Context context;
        private final Rationale rationale;

        RationaleDialog(Context context, Rationale rationale) {
            this.context = context;
            this.rationale = rationale;
        }

        public void show() {
            new AlertDialog.Builder(context).setTitle("友好提醒")
                    .setMessage("您已拒绝过权限，没有权限将无法继续，请把权限赐给我吧！")
                    .setPositiveButton("好，给你", (dialog, which) -> rationale.resume())
                    .setNegativeButton("我拒绝", (dialog, which) -> rationale.cancel())
                    .setCancelable(false)
                    .show();
        }
    }
}
