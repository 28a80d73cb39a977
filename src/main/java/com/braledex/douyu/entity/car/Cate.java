package com.braledex.douyu.entity.car;

/**
 * One goods category. type is overwritten on the client with the category index; count is the number chosen in it.
 */
public class Cate {
    private String id;
    private String catename;
    private String type;
    private int count;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCatename() {
        return catename;
    }

    public void setCatename(String catename) {
        this.catename = catename;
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
}
