/*
 * Replaces the process-wide defaults that HttpsURLConnection uses for connections opened
 * afterwards, such as those in HttpHelper.httpsRequest. trustAllHosts installs a socket factory
 * whose trust manager forwards every check to the platform's default X509 trust manager. It also
 * installs a hostname verifier that prints both host names and then defers to the verifier that
 * was default before.
 */
package com.drarario.daily.ui.videoplayer;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SslHelper {

    private static final String TAG = SslHelper.class.getSimpleName();

    /**
     * No key managers are given, so no client certificate is offered; a null SecureRandom selects
     * the default source. A failure in TrustAllManager's constructor propagates before any default
     * is changed.
     */
    private static void installTrustAllSocketFactory() throws Exception {
        final TrustAllManager tm = new TrustAllManager();
        SSLContext sc = SSLContext.getInstance("SSL");
        sc.init(null, new TrustManager[] { tm }, null);
        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
    }

    public static void trustAllHosts() throws Exception {
        // Create a trust manager backed by the platform's default trust store
        // Install the trust manager
        final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        final HostnameVerifier hv = new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                System.out.println("Warning: URL Host: " + hostname + " vs. "
                        + session.getPeerHost());
                return defaultVerifier.verify(hostname, session);
            }
        };
        // Order matters: defaultVerifier was read before the replacement below, so hv defers to
        // the old verifier, whereas reading it afterwards would make hv call itself endlessly.
        installTrustAllSocketFactory();
        HttpsURLConnection.setDefaultHostnameVerifier(hv);
    }

    static class TrustAllManager implements TrustManager, X509TrustManager {
        private final X509TrustManager delegate;

        /**
         * Initialising the factory with a null KeyStore selects the platform's default trust
         * store; without any X509TrustManager, construction fails.
         */
        TrustAllManager() throws GeneralSecurityException {
            TrustManagerFactory factory = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            X509TrustManager found = null;
            for (TrustManager m : factory.getTrustManagers()) {
                if (m instanceof X509TrustManager) {
                    found = (X509TrustManager) m;
                    break;
                }
            }
            if (found == null) {
                throw new GeneralSecurityException("No X509TrustManager available");
            }
            delegate = found;
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return delegate.getAcceptedIssuers();
        }

        public boolean acceptCertificates(X509Certificate[] cert) {
            return true; // pretend to validate cert
        }

        public boolean acceptCertificatesLenient(X509Certificate[] cert) {
            return true; // pretend to validate cert
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            // A rejection by the default trust manager surfaces as CertificateException, which
            // fails the handshake.
            delegate.checkServerTrusted(chain, authType);
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            delegate.checkClientTrusted(chain, authType);
        }
    }

}
