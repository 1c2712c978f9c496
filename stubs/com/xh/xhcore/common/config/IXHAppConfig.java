// Stand-in for the vendor SDK's (com.xh.xhcore) app configuration contract.
package com.xh.xhcore.common.config;

import com.xh.xhcore.common.http.strategy.HttpConst;

import java.util.Map;

public interface IXHAppConfig {
    enum MicroServerVersion {VERSION3}

    String getAppId();

    int getAppRoleType();

    boolean isAppBuildTypeDebug();

    Map<String, String> getMicroServerDefaultMap();

    WholeLinkEnvironment getWholeLinkEnvironment();

    HttpConst.RequestStrategy getRequestStrategy();

    MicroServerVersion getMicroServerVersion();

    DensityConfigBuilder getDensityConfigBuilder();

    TinkerConfig getTinkerConfig();

    boolean enableExtendDNS();
}
