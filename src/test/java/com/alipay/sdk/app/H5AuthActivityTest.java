/*
 * Drives H5AuthActivity under Robolectric by reaching its WebView and passing links to its
 * WebViewClient's shouldOverrideUrlLoading, then idling the main looper so posted steps such as
 * finishing run. Each outcome is read from p.a, which holds text in the
 * resultStatus={..};memo={..};result={..} form that p.a(int, String, String) builds. The tests
 * cover the quit link with its result and end_code, back presses with and without page history or
 * a load error, and a missing or non-http url. They also cover an intent link handed to an
 * installed Alipay client.
 */
package com.alipay.sdk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;

/** The Alipay SDK's H5 authorisation screen run with the SDK stand-ins of stubs/sdk. */
@RunWith(RobolectricTestRunner.class)
public class H5AuthActivityTest {
    private static final String URL = "https://mclient.alipay.com/h5/auth.htm?app_id=1";

    private static H5AuthActivity start(Intent intent) {
        return Robolectric.buildActivity(H5AuthActivity.class, intent).setup().get();
    }

    private static WebView webView(H5AuthActivity a) {
        ViewGroup content = a.findViewById(android.R.id.content);
        // Depends on the layout: the WebView must be the first child of the first child of
        // android.R.id.content, or this cast fails.
        return (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    private static void link(H5AuthActivity a, String url) {
        WebView web = webView(a);
        // The client must claim each tested link by returning true; the looper is then idled so
        // anything the activity posted, such as closing, runs before the asserts.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadsUrlStoresQuitResultAndReleasesAuthLock() throws Exception {
        H5AuthActivity a = start(new Intent().putExtra("url", URL));
        assertEquals(URL, shadowOf(webView(a)).getLastLoadedUrl());

        CountDownLatch waiting = new CountDownLatch(1);
        Thread auth = new Thread(() -> {
            synchronized (AuthTask.a_4) {
                waiting.countDown();
                try {
                    AuthTask.a_4.wait(10000);
                } catch (InterruptedException ignored) {
                }
            }
        });
        auth.start();
        waiting.await();
        // This lock can be taken only after the auth thread has released it inside wait(), so the
        // quit link below cannot send its notify before anyone is waiting.
        synchronized (AuthTask.a_4) { } // the auth thread is now in wait()
        long begin = System.currentTimeMillis();
        // The result parameter is URL-decoded, so auth_code%3D9f3c%26user_id%3D2088 becomes
        // auth_code=9f3c&user_id=2088, and end_code 9000 selects 处理成功.
        link(a, "sdklite://h5quit?result=auth_code%3D9f3c%26user_id%3D2088&end_code=9000");
        assertEquals("resultStatus={9000};memo={处理成功};result={auth_code=9f3c&user_id=2088}", p.a);
        assertTrue(a.isFinishing());
        auth.join(10000);
        // Without a notify the waiter would sit out its 10-second timeout, so ending within 5
        // seconds shows the closing screen woke it.
        assertTrue(System.currentTimeMillis() - begin < 5000);
    }

    @Test
    public void closesWithoutUrlAndStoresCancelOrFailure() {
        // No url, or one that is not http or https, closes the screen at once.
        assertTrue(start(new Intent()).isFinishing());
        assertTrue(start(new Intent().putExtra("url", "ftp://x")).isFinishing());

        H5AuthActivity a = start(new Intent().putExtra("url", URL));
        // Back on the first page, with no history, stores the 6001 cancel result and closes.
        a.onBackPressed();
        assertEquals("resultStatus={6001};memo={用户取消};result={}", p.a);
        assertTrue(a.isFinishing());

        // A quit link without end_code counts as a cancel. Both end_code 6002 and a non-numeric
        // code are expected to give 4000 here.
        String[][] links = {{"sdklite://h5quit", "resultStatus={6001};memo={用户取消};result={}"},
                {"sdklite://h5quit?result=x&end_code=6002", "resultStatus={4000};memo={系统繁忙，请稍后再试};result={}"},
                {"sdklite://h5quit?result=x&end_code=abc", "resultStatus={4000};memo={系统繁忙，请稍后再试};result={}"}};
        for (String[] l : links) {
            // Cleared so the value checked is the one this link stored.
            p.a = null;
            H5AuthActivity b = start(new Intent().putExtra("url", URL));
            link(b, l[0]);
            assertEquals(l[0], l[1], p.a);
            assertTrue(b.isFinishing());
        }

        H5AuthActivity c = start(new Intent().putExtra("url", URL));
        WebViewClient client = shadowOf(webView(c)).getWebViewClient();
        // An ordinary https link is loaded in the same WebView rather than closing the screen.
        link(c, "https://mclient.alipay.com/h5/next.htm");
        assertEquals("https://mclient.alipay.com/h5/next.htm", shadowOf(webView(c)).getLastLoadedUrl());
        shadowOf(webView(c)).pushEntryToHistory(URL); // both pages loaded: back goes back in the page
        shadowOf(webView(c)).pushEntryToHistory("https://mclient.alipay.com/h5/next.htm");
        c.onBackPressed();
        assertFalse(c.isFinishing());
        // After a load error with code -2, back no longer steps through history but closes with
        // the 6002 network-error result.
        client.onReceivedError(webView(c), -2, "offline", URL);
        c.onBackPressed();
        assertEquals("resultStatus={6002};memo={网络连接出错};result={}", p.a);
        assertTrue(c.isFinishing());
    }

    @Test
    public void intentLinkOpensTheAlipayClient() {
        H5AuthActivity a = start(new Intent().putExtra("url", URL));
        PackageInfo client = new PackageInfo();
        client.packageName = "com.eg.android.AlipayGphone";
        client.signatures = new Signature[]{new Signature("00")}; // no RSA certificate: the SDK lets it pass
        shadowOf(a.getPackageManager()).installPackage(client);
        link(a, "intent://platformapi/startapp?appId=20000067");
        assertEquals("alipays://platformapi/startApp?appId=20000067", shadowOf(a).getNextStartedActivity().getDataString());
    }
}
