/*
 * Returns true and shows a one-button notice when the passed network status is false.
 */
package com.xh.common.util;

import com.xh.common.dialog.CommonDialogHelper;

/**
 * 无网络时弹出提示框
 */
public class NetWorkCheckHelper {
    private static final NetWorkCheckHelper sInstance = new NetWorkCheckHelper();

    public static NetWorkCheckHelper getInstance() {
        return sInstance;
    }

    /**
     * @return 无网络时返回true并弹出提示
     */
    public boolean noNetWorkCheck(boolean netWorkStatus) {
        if (netWorkStatus) {
            return false;
        }
        // Clearing the listener stops one left on the helper by an earlier dialog from firing on
        // this OK button.
        CommonDialogHelper.getInstance().setMsgContent("网络未连接，请检查网络设置")
                .setFirstButtonText("确定").setCallBackListener(null).showSingleDialog();
        return true;
    }
}
