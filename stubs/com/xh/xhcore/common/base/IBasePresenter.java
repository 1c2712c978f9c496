// Stand-in for the vendor SDK's (com.xh.xhcore) presenter marker.
package com.xh.xhcore.common.base;

public interface IBasePresenter {
}
