// Stand-in for the vendor SDK's (com.xh.xhcore) HTTP constants.
package com.xh.xhcore.common.http.strategy;

public class HttpConst {
    public enum RequestStrategy {STRATEGY_OK_HTTP}
}
