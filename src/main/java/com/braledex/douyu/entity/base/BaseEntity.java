package com.braledex.douyu.entity.base;

/**
 * Common part of every server answer: code (200 ok, 300 wrong login, 400 bad request, 500 newer
 * version) and msg.
 */
public class BaseEntity {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
