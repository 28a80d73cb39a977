/*
 * Adds to BaseEntity a result list of ShopListResult rows; it is null, not empty, until setResult
 * runs.
 */
package com.braledex.douyu.entity.shop;

import com.braledex.douyu.entity.base.BaseEntity;

import java.util.List;

public class ShopListEntity extends BaseEntity {
    private List<ShopListResult> result;

    public List<ShopListResult> getResult() {
        return result;
    }

    public void setResult(List<ShopListResult> result) {
        this.result = result;
    }
}
