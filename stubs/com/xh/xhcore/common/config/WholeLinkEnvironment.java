// Stand-in for the vendor SDK's (com.xh.xhcore) tracing environments.
package com.xh.xhcore.common.config;

public enum WholeLinkEnvironment {
    RELEASE
}
