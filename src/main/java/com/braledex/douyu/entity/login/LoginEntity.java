package com.braledex.douyu.entity.login;

import com.braledex.douyu.entity.base.BaseEntity;

/**
 * Answer to a login; result holds the logged in user.
 */
public class LoginEntity extends BaseEntity {
    private LoginResult result;

    public LoginResult getResult() {
        return result;
    }

    public void setResult(LoginResult result) {
        this.result = result;
    }
}
