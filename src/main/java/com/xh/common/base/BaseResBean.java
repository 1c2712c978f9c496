/*
 * Holds a response's business code and message; it has no setters.
 */
package com.xh.common.base;

/**
 * 接口返回的基础数据：业务码和信息
 */
public class BaseResBean {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
