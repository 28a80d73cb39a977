package com.braledex.douyu.entity.balance;

import com.braledex.douyu.entity.base.BaseEntity;

/**
 * Answer to a balance query; result is the balance as a string.
 */
public class BalanceEntity extends BaseEntity {
    private String result;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
