// Stand-in for the vendor SDK's (com.xh.xhcore) version-3 service lookup, served by XHMicroServer.
package com.xh.xhcore.common.http;

public class XHMicroServerV3 {
    private static final XHMicroServerV3 INSTANCE = new XHMicroServerV3();

    public static XHMicroServerV3 getInstance() {
        return INSTANCE;
    }

    public BaseMicroServer.ServerUrlUnify getServerUrl(String serviceId, int type) {
        return new BaseMicroServer.ServerUrlUnify(XHMicroServer.getInstance().getActualIp(serviceId));
    }
}
