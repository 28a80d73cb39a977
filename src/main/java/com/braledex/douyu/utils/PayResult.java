/*
 * Splits the pay SDK's raw answer into its three parts when it is built. A null or empty answer
 * leaves all three fields null. Any part whose key is not found also stays null, and toString then
 * prints "null" inside its braces.
 */
package com.braledex.douyu.utils;

import android.text.TextUtils;

/**
 * The pay SDK's answer, text of the form resultStatus={…};result={…};memo={…}, split into its parts.
 */
public class PayResult {

    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        resultStatus = valueOf(rawResult, "resultStatus");
        result = valueOf(rawResult, "result");
        memo = valueOf(rawResult, "memo");
    }

    /** The text between "key={" and the "}" that ends that part (before ";" or the end). */
    private static String valueOf(String raw, String key) {
        String open = key + "={";
        int start = -1;
        // A match counts only at the start or right after ';', so "key={" found inside another
        // part's value is skipped and the search moves one character on.
        for (int from = 0; (from = raw.indexOf(open, from)) >= 0; from++) {
            if (from == 0 || raw.charAt(from - 1) == ';') {
                start = from + open.length();
                break;
            }
        }
        if (start < 0) {
            return null;
        }
        // The first "};" after the start ends the value. For
        // "resultStatus={9000};result={ok};memo={}" and key result: start is 28, end is 30, so the
        // value is "ok". A value that itself holds "};" is cut at that point.
        int end = raw.indexOf("};", start);
        if (end < 0) {
            // The last part has no "};" after it. For "memo={}" at the end, end equals start, so
            // the value is "".
            end = raw.lastIndexOf('}');
        }
        // When no '}' follows the start, the rest of the text is taken.
        return end >= start ? raw.substring(start, end) : raw.substring(start);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
