package com.braledex.douyu.entity.address;

import com.braledex.douyu.entity.base.BaseEntity;

import java.util.List;

/**
 * Wraps the user's address list; result stays null until it is set.
 */
public class AddressEntity extends BaseEntity {
    private List<AddressResult> result;

    public List<AddressResult> getResult() {
        return result;
    }

    public void setResult(List<AddressResult> result) {
        this.result = result;
    }
}
