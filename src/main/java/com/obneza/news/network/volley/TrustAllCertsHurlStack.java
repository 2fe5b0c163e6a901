/*
 * Gives Volley's HurlStack a TLS socket factory from a context built with the platform's default
 * key and trust managers and a fresh SecureRandom; the null first argument means no URL rewriter.
 */
package com.obneza.news.network.volley;

import com.android.volley.toolbox.HurlStack;

import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 *  使用系统默认证书校验的 HurlStack
 */
public class TrustAllCertsHurlStack extends HurlStack {

    public TrustAllCertsHurlStack() {
        super(null, TrustAllCertsHurlStack.getSocketFactory());
    }

    public static SSLSocketFactory getSocketFactory() {
        SSLContext context;
        SSLSocketFactory sf = null;
        try {
            context = SSLContext.getInstance("TLS");
            context.init(null, null, new SecureRandom());
            sf = context.getSocketFactory();
        } catch (Exception e) {
        }
        // Stays null when TLS setup throws, because the exception is swallowed.
        return sf;
    }
}
