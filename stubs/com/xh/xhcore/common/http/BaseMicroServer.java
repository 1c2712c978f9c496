// Stand-in for the vendor SDK's (com.xh.xhcore) service address holder.
package com.xh.xhcore.common.http;

public class BaseMicroServer {
    public static class ServerUrlUnify {
        private final String url;

        public ServerUrlUnify(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
