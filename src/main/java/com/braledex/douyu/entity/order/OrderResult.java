/*
 * One order row held as ten text fields, each with a plain getter and setter and no validation.
 * Whoever reads state, iscomment and price must compare or parse them. The row carries three
 * identifiers (id, tid, shopid), the seller's name, type and image, and the order time.
 */
package com.braledex.douyu.entity.order;

/**
 * One row of the order list. state is "1" to "4", iscomment is "0" or "1".
 */
public class OrderResult {
    private String id;
    private String tid;
    private String shopid;
    private String sellername;
    private String sellertype;
    private String sellerimg;
    /**
     * Compare as text, for example "2".equals(getState()), since == tests object identity rather
     * than content.
     */
    private String state;
    /**
     * Read with equals as well; an unset value is null, which is neither "0" nor "1".
     */
    private String iscomment;
    /**
     * Text amount: parse it before summing, because "3.5" + "2" would concatenate to "3.52".
     */
    private String price;
    private String ordertime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getShopid() {
        return shopid;
    }

    public void setShopid(String shopid) {
        this.shopid = shopid;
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

    public String getSellerimg() {
        return sellerimg;
    }

    public void setSellerimg(String sellerimg) {
        this.sellerimg = sellerimg;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getIscomment() {
        return iscomment;
    }

    public void setIscomment(String iscomment) {
        this.iscomment = iscomment;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getOrdertime() {
        return ordertime;
    }

    public void setOrdertime(String ordertime) {
        this.ordertime = ordertime;
    }
}
