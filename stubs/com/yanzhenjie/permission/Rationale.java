// Stand-in for AndPermission 1.x's (com.yanzhenjie.permission) rationale answer.
package com.yanzhenjie.permission;

public interface Rationale {
    void resume();

    void cancel();
}
