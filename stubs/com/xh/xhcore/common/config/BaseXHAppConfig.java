// Stand-in for the vendor SDK's (com.xh.xhcore) app configuration base.
package com.xh.xhcore.common.config;

public abstract class BaseXHAppConfig implements IXHAppConfig {
}
