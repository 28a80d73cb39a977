/*
 * Mutable row describing one shop in a list, with one getter and setter per field and no
 * validation. All fifteen fields are Strings, and each also appears under the same name in
 * ShopDetailInfoResult, which adds nine more. The two classes are unrelated by inheritance, so
 * code that fills one from the other must copy each field explicitly.
 */
package com.braledex.douyu.entity.shop;

public class ShopListResult {
    private String id;
    private String sellername;
    private String sellertype;
    private String sellcount;
    private String commentcount;
    private String score;
    private String schoolname;
    private String paytype;
    /**
     * Prices are text; convert them before comparing or summing, and expect null until they are
     * set.
     */
    private String startprice;
    private String postprice;
    /**
     * Start and end times are separate strings; no ordering between them is enforced here.
     */
    private String receivestarttime;
    private String receiveovertime;
    private String phone;
    /**
     * Kept as raw text; any mapping of its values to meanings lives outside this class.
     */
    private String state;
    private String sellerimg;

    /**
     * Accessors are grouped in a different order from the fields; each only reads or assigns its
     * own field.
     */
    public String getStartprice() {
        return startprice;
    }

    public void setStartprice(String startprice) {
        this.startprice = startprice;
    }

    public String getPostprice() {
        return postprice;
    }

    public void setPostprice(String postprice) {
        this.postprice = postprice;
    }

    /**
     * id is a String too, so equality checks should use equals rather than ==.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSellername() {
        return sellername;
    }

    public void setSellername(String sellername) {
        this.sellername = sellername;
    }

    public String getSellertype() {
        return sellertype;
    }

    public void setSellertype(String sellertype) {
        this.sellertype = sellertype;
    }

    public String getSellcount() {
        return sellcount;
    }

    public void setSellcount(String sellcount) {
        this.sellcount = sellcount;
    }

    public String getCommentcount() {
        return commentcount;
    }

    public void setCommentcount(String commentcount) {
        this.commentcount = commentcount;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getSchoolname() {
        return schoolname;
    }

    public void setSchoolname(String schoolname) {
        this.schoolname = schoolname;
    }

    public String getPaytype() {
        return paytype;
    }

    public void setPaytype(String paytype) {
        this.paytype = paytype;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getReceivestarttime() {
        return receivestarttime;
    }

    public void setReceivestarttime(String receivestarttime) {
        this.receivestarttime = receivestarttime;
    }

    public String getReceiveovertime() {
        return receiveovertime;
    }

    public void setReceiveovertime(String receiveovertime) {
        this.receiveovertime = receiveovertime;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getSellerimg() {
        return sellerimg;
    }

    public void setSellerimg(String sellerimg) {
        this.sellerimg = sellerimg;
    }
}
