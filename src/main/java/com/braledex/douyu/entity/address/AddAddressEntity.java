package com.braledex.douyu.entity.address;

import com.braledex.douyu.entity.base.BaseEntity;

/**
 * Answer to adding an address; result is the new address id.
 */
public class AddAddressEntity extends BaseEntity {
    private String result;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
