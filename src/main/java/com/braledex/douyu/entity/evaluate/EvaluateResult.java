/*
 * Holds one shop comment as four text fields with plain getters and setters, and no value is
 * checked when it is set.
 */
package com.braledex.douyu.entity.evaluate;

/**
 * One comment on a shop. score is a string and must parse as a float.
 */
public class EvaluateResult {
    private String userphone;
    private String commenttime;
    private String content;
    /**
     * Float.parseFloat throws NumberFormatException for text that is not a number, and
     * NullPointerException while this is unset.
     */
    private String score;

    public String getUserphone() {
        return userphone;
    }

    public void setUserphone(String userphone) {
        this.userphone = userphone;
    }

    public String getCommenttime() {
        return commenttime;
    }

    public void setCommenttime(String commenttime) {
        this.commenttime = commenttime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }
}
