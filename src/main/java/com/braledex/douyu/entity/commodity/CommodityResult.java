package com.braledex.douyu.entity.commodity;

import com.braledex.douyu.entity.car.Cate;

import java.util.List;

/**
 * Categories of a shop and the goods of its first category.
 */
public class CommodityResult {
    private List<Cate> cate;
    private List<Goods> content;

    public List<Cate> getCate() {
        return cate;
    }

    public void setCate(List<Cate> cate) {
        this.cate = cate;
    }

    public List<Goods> getContent() {
        return content;
    }

    public void setContent(List<Goods> content) {
        this.content = content;
    }
}
