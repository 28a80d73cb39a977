/*
 * Stores the logged in user's fields as text, each behind a plain getter and setter with no
 * checks.
 */
package com.braledex.douyu.entity.login;

/**
 * The logged in user. balance is a string, as Constant.User keeps it.
 */
public class LoginResult {
    private String id;
    private String phone;
    private String shortnum;
    /**
     * Text, not a number: parse it before comparing or adding amounts, as "8.5" + "1" would join
     * the strings into "8.51".
     */
    private String balance;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getShortnum() {
        return shortnum;
    }

    public void setShortnum(String shortnum) {
        this.shortnum = shortnum;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }
}
