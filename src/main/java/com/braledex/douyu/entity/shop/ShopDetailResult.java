/*
 * Combines a shop's ShopDetailInfoResult, a collection marker and a list of EvaluateResult
 * comments. Unlike the entity wrappers, it does not extend BaseEntity.
 */
package com.braledex.douyu.entity.shop;

import com.braledex.douyu.entity.evaluate.EvaluateResult;

import java.util.List;

public class ShopDetailResult {
    private ShopDetailInfoResult sellerresult;
    /**
     * A String, not a boolean, so callers must compare its text to decide the flag.
     */
    private String iscollection;
    private List<EvaluateResult> commentResult;

    public ShopDetailInfoResult getSellerresult() {
        return sellerresult;
    }

    public void setSellerresult(ShopDetailInfoResult sellerresult) {
        this.sellerresult = sellerresult;
    }

    public String getIscollection() {
        return iscollection;
    }

    public void setIscollection(String iscollection) {
        this.iscollection = iscollection;
    }

    public List<EvaluateResult> getCommentResult() {
        return commentResult;
    }

    public void setCommentResult(List<EvaluateResult> commentResult) {
        this.commentResult = commentResult;
    }
}
