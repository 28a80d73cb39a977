/*
 * Holds the order part of a goods order detail as six text fields with plain getters and setters.
 * None of them is parsed or checked here, so a field that was never set stays null.
 */
package com.braledex.douyu.entity.order;

/**
 * Order part of a goods order detail.
 */
public class Orderdetail {
    /**
     * Text: compare it with equals, not ==, and allow for null when it was never set.
     */
    private String state;
    private String paytype;
    private String ordertime;
    private String contact;
    /**
     * Delivery address as free text; it is not split into parts the way CarResult's point lists
     * are.
     */
    private String address;
    private String ordernum;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPaytype() {
        return paytype;
    }

    public void setPaytype(String paytype) {
        this.paytype = paytype;
    }

    public String getOrdertime() {
        return ordertime;
    }

    public void setOrdertime(String ordertime) {
        this.ordertime = ordertime;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getOrdernum() {
        return ordernum;
    }

    public void setOrdernum(String ordernum) {
        this.ordernum = ordernum;
    }
}
