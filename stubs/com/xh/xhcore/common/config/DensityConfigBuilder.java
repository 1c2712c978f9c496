// Stand-in for the vendor SDK's (com.xh.xhcore) density settings; DensityUtil applies them.
package com.xh.xhcore.common.config;

public class DensityConfigBuilder {
    private DensityAdaptationMode mode;
    private boolean forbidFontSizeChangeBySystem;
    private float customDensity = -1;

    public DensityConfigBuilder setDensityAdaptationMode(DensityAdaptationMode mode) {
        this.mode = mode;
        return this;
    }

    public DensityConfigBuilder setIsForbidFontSizeChangeBySystem(boolean forbid) {
        this.forbidFontSizeChangeBySystem = forbid;
        return this;
    }

    public DensityConfigBuilder setCustomDensity(float density) {
        this.customDensity = density;
        return this;
    }

    public boolean isForbidFontSizeChangeBySystem() {
        return forbidFontSizeChangeBySystem;
    }

    public float getCustomDensity() {
        return customDensity;
    }
}
