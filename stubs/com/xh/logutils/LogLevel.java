// Stand-in for the vendor log library's (com.xh.logutils) levels, lowest first.
package com.xh.logutils;

public enum LogLevel {
    LOG_LEVEL_VERBOSE, LOG_LEVEL_DEBUG, LOG_LEVEL_INFO, LOG_LEVEL_WARN, LOG_LEVEL_ERROR
}
