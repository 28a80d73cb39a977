/*
 * Mutable holder for one shop's details, with a plain getter and setter per field and no
 * validation or conversion. Every field is a String, including prices, counts, score, times and
 * flags, so the caller must parse any value it uses as a number or boolean. It has all fifteen
 * fields of ShopListResult under the same names, plus nine more: address, password, name,
 * poststarttime, postovertime, isclosure, notice, registertime and registerdate. The two classes
 * share no supertype, so data moves between them field by field.
 */
package com.braledex.douyu.entity.shop;

public class ShopDetailInfoResult {
    private String address;
    private String id;
    private String phone;
    private String password;
    /**
     * A separate field from sellername; the two are set and read independently.
     */
    private String name;
    /**
     * Counts such as commentcount and sellcount are text too, so "0" and null are different
     * values.
     */
    private String commentcount;
    private String schoolname;
    private String sellername;
    private String paytype;
    private String sellertype;
    /**
     * startprice and postprice are text; Double.parseDouble or similar fails on null or
     * non-numeric input, so guard before doing arithmetic.
     */
    private String startprice;
    private String score;
    /**
     * The receive start and end times form a pair, as do poststarttime and postovertime. Nothing
     * here checks that the start precedes the end or that both are set.
     */
    private String receivestarttime;
    private String receiveovertime;
    private String postprice;
    private String poststarttime;
    private String postovertime;
    /**
     * state and isclosure are independent strings; no code here keeps them consistent with each
     * other.
     */
    private String state;
    private String isclosure;
    private String notice;
    private String sellerimg;
    private String sellcount;
    /**
     * registertime and registerdate are two separate strings, not one parsed timestamp.
     */
    private String registertime;
    private String registerdate;

    /**
     * Accessors follow a different order from the field declarations; each simply reads or assigns
     * its own field.
     */
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSchoolname() {
        return schoolname;
    }

    public void setSchoolname(String schoolname) {
        this.schoolname = schoolname;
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

    public String getPaytype() {
        return paytype;
    }

    public void setPaytype(String paytype) {
        this.paytype = paytype;
    }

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

    public String getPoststarttime() {
        return poststarttime;
    }

    public void setPoststarttime(String poststarttime) {
        this.poststarttime = poststarttime;
    }

    public String getPostovertime() {
        return postovertime;
    }

    public void setPostovertime(String postovertime) {
        this.postovertime = postovertime;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getIsclosure() {
        return isclosure;
    }

    public void setIsclosure(String isclosure) {
        this.isclosure = isclosure;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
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

    public String getRegistertime() {
        return registertime;
    }

    public void setRegistertime(String registertime) {
        this.registertime = registertime;
    }

    public String getRegisterdate() {
        return registerdate;
    }

    public void setRegisterdate(String registerdate) {
        this.registerdate = registerdate;
    }

    public String getSellerimg() {
        return sellerimg;
    }

    public void setSellerimg(String sellerimg) {
        this.sellerimg = sellerimg;
    }
}
