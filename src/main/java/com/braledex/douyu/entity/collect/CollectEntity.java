/*
 * Adds to BaseEntity a result list of CollectResult items, read and replaced as a whole through
 * its accessors.
 */
package com.braledex.douyu.entity.collect;

import com.braledex.douyu.entity.base.BaseEntity;

import java.util.List;

public class CollectEntity extends BaseEntity {
    private List<CollectResult> result;

    public List<CollectResult> getResult() {
        return result;
    }

    public void setResult(List<CollectResult> result) {
        this.result = result;
    }
}
