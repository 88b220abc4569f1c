package com.alipay.sdk.app;

/**
 * Stand-in for the Alipay SDK's result holder: the text of the last H5 authorisation.
 */
final class p {
    static String a;

    /**
     * @return resultStatus={code};memo={memo};result={result}
     */
    static String a(int code, String memo, String result) {
        return "resultStatus={" + code + "};memo={" + memo + "};result={" + result + "}";
    }

    /** 用户取消 */
    static String a() {
        return a(q.CANCELED.a(), q.CANCELED.b(), "");
    }

    /** 结果无法解析 */
    static String b() {
        return a(q.FAILED.a(), q.FAILED.b(), "");
    }
}
