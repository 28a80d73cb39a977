/*
 * Adds to BaseEntity a result list of EvaluateResult items; the getter hands back the stored list
 * itself.
 */
package com.braledex.douyu.entity.evaluate;

import com.braledex.douyu.entity.base.BaseEntity;

import java.util.List;

public class EvaluateEntity extends BaseEntity {
    private List<EvaluateResult> result;

    public List<EvaluateResult> getResult() {
        return result;
    }

    public void setResult(List<EvaluateResult> result) {
        this.result = result;
    }
}
