package com.braledex.douyu.entity.collect;

/**
 * One collected shop.
 */
public class CollectResult {
    private String id;
    private String sellername;
    private String sellertype;
    private String state;
    private String paytype;
    private String contact;
    private String sellerimg;
    private String startprice;
    private String postprice;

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

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getSellerimg() {
        return sellerimg;
    }

    public void setSellerimg(String sellerimg) {
        this.sellerimg = sellerimg;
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
}
