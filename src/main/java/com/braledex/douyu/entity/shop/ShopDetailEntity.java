package com.braledex.douyu.entity.shop;

import com.braledex.douyu.entity.base.BaseEntity;

/**
 * Wraps the shop detail payload; result stays null until it is set.
 */
public class ShopDetailEntity extends BaseEntity {
    private ShopDetailResult result;

    public ShopDetailResult getResult() {
        return result;
    }

    public void setResult(ShopDetailResult result) {
        this.result = result;
    }
}
