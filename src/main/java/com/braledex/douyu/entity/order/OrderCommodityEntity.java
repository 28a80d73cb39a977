/*
 * Adds to BaseEntity a single OrderCommodityResult as result, which is itself a BaseEntity
 * subclass.
 */
package com.braledex.douyu.entity.order;

import com.braledex.douyu.entity.base.BaseEntity;

public class OrderCommodityEntity extends BaseEntity {
    private OrderCommodityResult result;

    public OrderCommodityResult getResult() {
        return result;
    }

    public void setResult(OrderCommodityResult result) {
        this.result = result;
    }
}
