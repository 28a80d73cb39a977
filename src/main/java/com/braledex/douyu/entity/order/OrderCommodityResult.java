/*
 * Groups a list of Goodsdetail items, one Orderdetail and a postprice into one result. It extends
 * BaseEntity, so it also carries whatever fields that base declares.
 */
package com.braledex.douyu.entity.order;

import com.braledex.douyu.entity.base.BaseEntity;

import java.util.List;

public class OrderCommodityResult extends BaseEntity {
    private List<Goodsdetail> goodsdetail;
    private Orderdetail orderdetail;
    /**
     * Kept as text, so callers must parse it and handle null or non-numeric values themselves.
     */
    private String postprice;

    public List<Goodsdetail> getGoodsdetail() {
        return goodsdetail;
    }

    public void setGoodsdetail(List<Goodsdetail> goodsdetail) {
        this.goodsdetail = goodsdetail;
    }

    public Orderdetail getOrderdetail() {
        return orderdetail;
    }

    public void setOrderdetail(Orderdetail orderdetail) {
        this.orderdetail = orderdetail;
    }

    public String getPostprice() {
        return postprice;
    }

    public void setPostprice(String postprice) {
        this.postprice = postprice;
    }
}
