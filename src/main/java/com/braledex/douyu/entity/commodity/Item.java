/*
 * The Parcel constructor and writeToParcel move the five fields in one fixed order: id, name,
 * type, count, price. CREATOR rebuilds instances from a Parcel using that constructor. Unlike the
 * server entities, count is an int and price a float, so a line total such as 3 × 2.5 = 7.5 needs
 * no parsing.
 */
package com.braledex.douyu.entity.commodity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One good in the cart. It travels in broadcasts as a Parcelable and between screens as JSON.
 * type is the index of its category on the goods screen.
 */
public class Item implements Parcelable {
    private String id;
    private String name;
    private String type;
    private int count;
    private float price;

    public Item() {
    }

    /**
     * Reads must mirror writeToParcel exactly; reordering either side shifts every later value
     * into the wrong field.
     */
    protected Item(Parcel in) {
        id = in.readString();
        name = in.readString();
        type = in.readString();
        count = in.readInt();
        price = in.readFloat();
    }

    public static final Creator<Item> CREATOR = new Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel in) {
            return new Item(in);
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeInt(count);
        dest.writeFloat(price);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }
}
