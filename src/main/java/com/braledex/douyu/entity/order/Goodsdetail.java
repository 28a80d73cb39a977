package com.braledex.douyu.entity.order;

/**
 * One good of a goods order. count and goodsprice are strings; parse them before arithmetic.
 */
public class Goodsdetail {
    private String goodsname;
    private String goodsprice;
    private String count;

    public String getGoodsname() {
        return goodsname;
    }

    public void setGoodsname(String goodsname) {
        this.goodsname = goodsname;
    }

    public String getGoodsprice() {
        return goodsprice;
    }

    public void setGoodsprice(String goodsprice) {
        this.goodsprice = goodsprice;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
