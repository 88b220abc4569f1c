package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * Stand-in for the WeChat SDK's WXAPIFactory: no WeChat client is installed here, so nothing is
 * paid; isWXAppInstalled() is false unless a test sets it with setWXAppInstalled.
 */
public class WXAPIFactory {
    private static volatile boolean installed;

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean isWXAppInstalled() {
                return installed;
            }

            @Override
            public boolean registerApp(String appId) {
                return installed;
            }

            @Override
            public boolean sendReq(PayReq req) {
                return installed;
            }
        };
    }

    /**
     * Tests only: whether a WeChat client counts as installed.
     */
    public static void setWXAppInstalled(boolean wxAppInstalled) {
        installed = wxAppInstalled;
    }
}
