// Stand-in for the vendor SDK's (com.xh.xhcore) density adaptation modes.
package com.xh.xhcore.common.config;

public enum DensityAdaptationMode {
    ADAPTATION_MODE_WIDTH
}
