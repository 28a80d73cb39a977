/*
 * Adds to BaseEntity a single result typed as CarResult, reusing the car package's type rather
 * than an order-specific one.
 */
package com.braledex.douyu.entity.order;

import com.braledex.douyu.entity.base.BaseEntity;
import com.braledex.douyu.entity.car.CarResult;

public class OrderCarEntity extends BaseEntity {
    private CarResult result;

    public CarResult getResult() {
        return result;
    }

    public void setResult(CarResult result) {
        this.result = result;
    }
}
