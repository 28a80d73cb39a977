package com.braledex.douyu.entity.school;

import com.braledex.douyu.entity.base.BaseEntity;

import java.util.List;

/**
 * Wraps the school list; result stays null until it is set.
 */
public class SchoolEntity extends BaseEntity {
    private List<SchoolResult> result;

    public List<SchoolResult> getResult() {
        return result;
    }

    public void setResult(List<SchoolResult> result) {
        this.result = result;
    }
}
