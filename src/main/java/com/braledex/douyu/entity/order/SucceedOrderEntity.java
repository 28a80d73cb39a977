/*
 * Adds to BaseEntity a single SucceedOrderResult as result, null until set.
 */
package com.braledex.douyu.entity.order;

import com.braledex.douyu.entity.base.BaseEntity;

public class SucceedOrderEntity extends BaseEntity {
    private SucceedOrderResult result;

    public SucceedOrderResult getResult() {
        return result;
    }

    public void setResult(SucceedOrderResult result) {
        this.result = result;
    }
}
