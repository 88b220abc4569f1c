package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask: no Alipay here, so pay answers unpaid (user cancelled)
 * unless a test has set the answer of the next payment with setAnswer.
 */
public class PayTask {
    private static final String UNPAID = "resultStatus={6001};memo={用户取消};result={}";
    private static volatile String answer = UNPAID;

    public PayTask(Activity activity) {
    }

    /**
     * @return resultStatus={..};memo={..};result={..}
     */
    public String pay(String orderInfo, boolean showLoading) {
        String result = answer;
        answer = UNPAID;
        return result;
    }

    /**
     * Tests only: the answer of the next pay, e.g. "resultStatus={9000};memo={};result={...}".
     */
    public static void setAnswer(String result) {
        answer = result;
    }
}
