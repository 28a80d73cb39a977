// A plain stand-in for the Alipay SDK's pay call, for running the app here. It bills nothing:
// every pay() answers "not paid" (resultStatus 6001, user cancelled) unless a test itself calls
// PayTask.setAnswer("9000", ...) to get a paid answer; PayTask.setAnswer(null, null) restores the default.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static final String UNPAID_STATUS = "6001";
    private static final String UNPAID_MEMO = "用户取消";

    private static String sStatus = UNPAID_STATUS;
    private static String sMemo = UNPAID_MEMO;

    /** For tests only: the status and memo the next pay() calls answer (null status = unpaid default). */
    public static synchronized void setAnswer(String resultStatus, String memo) {
        sStatus = resultStatus != null ? resultStatus : UNPAID_STATUS;
        sMemo = resultStatus != null ? (memo != null ? memo : "") : UNPAID_MEMO;
    }

    public PayTask(Activity activity) {
    }

    /** Answers in the SDK's text form: resultStatus={..};result={..};memo={..}. */
    public String pay(String orderInfo) {
        String status;
        String memo;
        synchronized (PayTask.class) {
            status = sStatus;
            memo = sMemo;
        }
        String result = "9000".equals(status) ? orderInfo + "&success=\"true\"" : "";
        return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
    }
}
