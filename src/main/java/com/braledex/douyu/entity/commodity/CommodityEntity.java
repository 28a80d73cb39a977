/*
 * Adds to BaseEntity a single CommodityResult as result, which stays null until setResult is
 * called.
 */
package com.braledex.douyu.entity.commodity;

import com.braledex.douyu.entity.base.BaseEntity;

public class CommodityEntity extends BaseEntity {
    private CommodityResult result;

    public CommodityResult getResult() {
        return result;
    }

    public void setResult(CommodityResult result) {
        this.result = result;
    }
}
