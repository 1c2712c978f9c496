// Stand-in for the vendor SDK's (com.xh.xhcore) hot-patch settings; no patching is done.
package com.xh.xhcore.common.config;

public class TinkerConfig {
    private boolean tinkerEnable;
    private boolean patchRestartOnScreenOff;
    private boolean patchRollbackOnScreenOff;

    public TinkerConfig setTinkerEnable(boolean enable) {
        tinkerEnable = enable;
        return this;
    }

    public TinkerConfig setPatchRestartOnScreenOff(boolean restart) {
        patchRestartOnScreenOff = restart;
        return this;
    }

    public TinkerConfig setPatchRollbackOnScreenOff(boolean rollback) {
        patchRollbackOnScreenOff = rollback;
        return this;
    }
}
