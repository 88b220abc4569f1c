package com.alipay.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAPublicKey;

/**
 * Stand-in for the Alipay SDK's utilities used by H5AuthActivity: url check, user-agent suffix
 * and an installed app's signing certificate.
 */
public class i {

    /** An installed app's signing certificate: a (X.509 bytes). */
    public static final class a {
        public final byte[] a;

        a(byte[] a) {
            this.a = a;
        }
    }

    /**
     * @return whether url is an http or https address
     */
    public static boolean b(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /**
     * @return the text the web view appends to its user agent
     */
    public static String c(Context context) {
        return " AlipaySDK(" + context.getPackageName() + ")";
    }

    /**
     * @return the signing certificate of the installed app packageName, null when it is not installed
     */
    @SuppressWarnings("deprecation")
    public static a a(Context context, String packageName) {
        try {
            return new a(context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures[0].toByteArray());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @return the certificate's RSA public key modulus as lowercase hex, null when it has none
     */
    public static String a(byte[] certificate) {
        try {
            RSAPublicKey key = (RSAPublicKey) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(certificate)).getPublicKey();
            return key.getModulus().toString(16);
        } catch (Exception e) {
            return null;
        }
    }
}
