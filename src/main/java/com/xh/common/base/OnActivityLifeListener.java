package com.xh.common.base;

import android.app.Activity;

/**
 * activity生命阶段回调：1 创建 2 开始 3 可见 4 暂停 5 停止 6 重新开始 7 结束(finish) 8 销毁
 */
public interface OnActivityLifeListener {
    void onLifeCall(Activity activity, int lifeState);
}
