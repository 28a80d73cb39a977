package com.braledex.douyu.entity.car;

import com.braledex.douyu.entity.base.BaseEntity;

import java.util.List;

/**
 * Wraps the ticket list of a car service shop; result stays null until it is set.
 */
public class CarEntity extends BaseEntity {
    private List<CarResult> result;

    public List<CarResult> getResult() {
        return result;
    }

    public void setResult(List<CarResult> result) {
        this.result = result;
    }
}
