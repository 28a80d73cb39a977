package com.braledex.douyu.entity.collect;

import com.braledex.douyu.entity.shop.ShopListResult;

/**
 * One collected shop: the shop list's fields it is sent, and the shop's contact phone.
 */
public class CollectResult extends ShopListResult {
    private String contact;

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }
}
