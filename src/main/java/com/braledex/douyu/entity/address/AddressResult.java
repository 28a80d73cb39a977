package com.braledex.douyu.entity.address;

/**
 * One delivery address of the user: its id and the address text.
 */
public class AddressResult {
    private String id;
    private String position;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }
}
