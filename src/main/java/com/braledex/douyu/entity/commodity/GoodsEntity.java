package com.braledex.douyu.entity.commodity;

import com.braledex.douyu.entity.base.BaseEntity;

import java.util.List;

/**
 * Wraps the goods list of one category; result stays null until it is set.
 */
public class GoodsEntity extends BaseEntity {
    private List<Goods> result;

    public List<Goods> getResult() {
        return result;
    }

    public void setResult(List<Goods> result) {
        this.result = result;
    }
}
