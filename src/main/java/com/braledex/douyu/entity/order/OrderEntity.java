package com.braledex.douyu.entity.order;

import com.braledex.douyu.entity.base.BaseEntity;

import java.util.List;

/**
 * Wraps one page of the user's orders; result stays null until it is set.
 */
public class OrderEntity extends BaseEntity {
    private List<OrderResult> result;

    public List<OrderResult> getResult() {
        return result;
    }

    public void setResult(List<OrderResult> result) {
        this.result = result;
    }
}
