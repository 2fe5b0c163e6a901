/*
 * Builds the Apache HttpClient that Volley's HttpClientStack sends its requests through.
 * getNewHttpClient sets HTTP/1.1 and a UTF-8 content charset, maps plain http to port 80 and https
 * to the nested socket factory, and puts both behind one ThreadSafeClientConnManager. If any step
 * throws, a DefaultHttpClient with library defaults is used instead. The nested factory makes TLS
 * sockets from a context initialised with the platform's default key and trust managers, and it
 * checks the host name of each layered socket before handing it back.
 */
package com.obneza.news.network.volley;

import com.android.volley.toolbox.HttpClientStack;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * 基于 HttpClient 的协议栈，使用系统默认的证书和主机名校验
 */
@SuppressWarnings("deprecation")
public class TrustAllCertsHttpClientStack extends HttpClientStack {

    public TrustAllCertsHttpClientStack() {
        // The client is built in a static helper because a constructor must pass it to super
        // before any instance code runs.
        super(TrustAllCertsHttpClientStack.getNewHttpClient());
    }

    private static HttpClient getNewHttpClient() {
        DefaultHttpClient client = null;
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream and null password creates an empty key store; it is
            // handed only to the parent factory's constructor.
            trustStore.load(null, null);
            SSLSocketFactory sf = new SSLSocketFactoryEx(trustStore);
            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            // HTTPS URLs with no explicit port go to the standard port 443.
            registry.register(new Scheme("https", sf, 443));
            // The thread-safe manager pools connections, so requests made on different threads can
            // share this one client.
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
            client = new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            client = new DefaultHttpClient();
        }
        return client;
    }

    private static class SSLSocketFactoryEx extends SSLSocketFactory {
        /**
         * getInstance can throw NoSuchAlgorithmException from this field initialiser, which is why
         * the constructor declares that exception.
         */
        SSLContext sslContext = SSLContext.getInstance("TLS");

        public SSLSocketFactoryEx(KeyStore truststore) throws KeyManagementException,
                KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
            super(truststore);
            // Null key managers, trust managers and random source select the platform defaults;
            // init has to run before either createSocket uses the context.
            sslContext.init(null, null, null);
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
                throws IOException {
            // Layers TLS over the given socket, which the connection layer has already connected
            // to host and port.
            Socket sslSocket = sslContext.getSocketFactory()
                    .createSocket(socket, host, port, autoClose);
            // verify throws an IOException when the certificate does not match host, so a socket
            // for the wrong host is never returned.
            getHostnameVerifier().verify(host, (SSLSocket) sslSocket);
            return sslSocket;
        }

        @Override
        public Socket createSocket() throws IOException {
            // Returns an unconnected TLS socket; the connection layer connects it later.
            return sslContext.getSocketFactory().createSocket();
        }
    }
}
