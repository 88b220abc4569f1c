/*
 * Starts activities for other screens. Web pages open in WebViewActivity with the current user's
 * token appended, and other screens are gated on login. A screen class can opt out of the login
 * check through the IgnoreValidation annotation, and both paths read the logged-in user from
 * AppContext at call time.
 */
package cn.drarara.city.client.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.drarara.city.client.AppContext;
import cn.drarara.city.client.R;
import cn.drarara.city.client.activity.LoginActivity;
import cn.drarara.city.client.activity.WebViewActivity;
import cn.drarara.city.client.entity.AppUserDto;
import cn.drarara.city.client.event.IgnoreValidation;

public class IntentUtils {

    /**
     * 跳转html页面
     *
     * @param packageContext
     *            上下文
     * @param url
     *            页面地址
     */
    public static void startWebView(Context packageContext, String url) {
        // Defaults to the decorated template layout.
        startWebView(packageContext, url, true);
    }

    /**
     * 跳转html页面
     *
     * @param packageContext
     *            上下文
     * @param url
     *            页面地址
     * @param isTemplate
     *            true:装饰模板页面，false:只页面无其他任何在东西
     */
    public static void startWebView(Context packageContext, String url, boolean isTemplate) {
        Intent intent = new Intent(packageContext, WebViewActivity.class);
        Bundle bundle = new Bundle();
        AppUserDto appUser = AppContext.getInstance().getAppUserDto();
        // Appends the token as a query string: page.html becomes page.html?token=abc, or
        // page.html?token= when nobody is logged in.
        bundle.putString("url", url + "?token=" + (null == appUser ? "" : appUser.getToken()));
        bundle.putBoolean("isTemplate", isTemplate);
        intent.putExtras(bundle);
        packageContext.startActivity(intent);
    }
    /**
     * 常规跳转activity
     *
     * @param packageContext
     * @param cls
     */
    public static void startActivity(Context packageContext, Class<?> cls) {
        // 是否需要登录
        boolean isIgnore = false;
        boolean isUserValidation = cls.isAnnotationPresent(IgnoreValidation.class);
        if (isUserValidation) {
            IgnoreValidation validation = cls.getAnnotation(IgnoreValidation.class);
            // Only an annotation that is present with isIgnore true skips the check; without the
            // annotation, login is required.
            if (validation.isIgnore()) {
                isIgnore = true;
            }
        }
        if (!isIgnore) {
            AppUserDto appUser = AppContext.getInstance().getAppUserDto();
            // Without a user the requested screen is not started: a toast shows, the login screen
            // opens instead, and the caller is not told.
            if (null == appUser) {
                ToastUtils.showToast(R.string.tips_not_login);
                packageContext.startActivity(new Intent(packageContext, LoginActivity.class));
                return;
            }
        }
        packageContext.startActivity(new Intent(packageContext, cls));
    }
}
