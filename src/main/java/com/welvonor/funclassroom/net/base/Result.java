/*
 * Status code and message pair fixed at construction. The fields are package-private, so other
 * classes in net.base can read or change them directly.
 */
package com.welvonor.funclassroom.net.base;

/**
 * 无数据的返回结果：状态码和信息
 */
public class Result {
    int status;
    String msg;

    public Result(int status, String msg) {
        this.status = status;
        this.msg = msg;
    }

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
