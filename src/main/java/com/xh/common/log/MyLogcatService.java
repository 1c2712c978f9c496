package com.xh.common.log;

import com.xh.xhcore.common.service.LogcatService;

/**
 * 应用的日志采集服务，由XHApplication启动和停止
 */
public class MyLogcatService extends LogcatService {
}
