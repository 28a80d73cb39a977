/*
 * Carries the two text ids of a newly placed order, orderid and tid, through plain getters and
 * setters.
 */
package com.braledex.douyu.entity.order;

/**
 * Ids of a newly placed order.
 */
public class SucceedOrderResult {
    private String orderid;
    private String tid;

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }
}
