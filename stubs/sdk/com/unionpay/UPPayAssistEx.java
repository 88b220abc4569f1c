package com.unionpay;

import android.app.Activity;
import android.content.Intent;

import com.unionpay.uppay.PayActivity;

/**
 * Stand-in for the UnionPay SDK's UPPayAssistEx: no UnionPay control here; startPay opens
 * PayActivity, which hands the answer back to the caller's onActivityResult as the extra
 * "pay_result": "cancel" (unpaid) unless a test has set the answer of the next payment.
 */
public class UPPayAssistEx {
    private static final int REQUEST_CODE = 10;
    private static volatile String payResult = "cancel";
    private static volatile String resultData;

    public static void startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
        Intent intent = new Intent(activity, PayActivity.class).putExtra("pay_result", payResult);
        if (resultData != null) {
            intent.putExtra("result_data", resultData);
        }
        payResult = "cancel";
        resultData = null;
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Tests only: the answer of the next payment, e.g. "success" with its result_data (or null).
     */
    public static void setAnswer(String result, String data) {
        payResult = result;
        resultData = data;
    }
}
