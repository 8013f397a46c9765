/*
 * An X509TrustManager whose decisions come from a JKS key store read from the relative file path
 * "trustedCerts". The constructor loads that store, builds a trust manager factory for it, keeps
 * the first X509TrustManager found and throws otherwise. Each of the three interface methods
 * forwards to that delegate.
 */
package com.drarario.daily.ui.videoplayer;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TrustStoreManager implements X509TrustManager {

    X509TrustManager delegate;

    TrustStoreManager() throws Exception {
        KeyStore trustStore = KeyStore.getInstance("JKS");
        // try-with-resources closes the file even if loading fails; a missing file or wrong
        // password surfaces as an exception from the constructor.
        try (FileInputStream in = new FileInputStream("trustedCerts")) {
            trustStore.load(in, "passphrase".toCharArray());
        }
        TrustManagerFactory factory = TrustManagerFactory
                .getInstance("SunX509", "SunJSSE");
        factory.init(trustStore);
        TrustManager[] trustManagers = factory.getTrustManagers();
        for (int i = 0; i < trustManagers.length; i++) {
            if (trustManagers[i] instanceof X509TrustManager) {
                delegate = (X509TrustManager)trustManagers[i];
                return;
            }
        }
        throw new Exception("Couldn't initialize");
    }
    /*
     * Delegate to the trust manager loaded from the key store.
     */
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        delegate.checkClientTrusted(chain, authType);
    }
    /*
     * Delegate to the trust manager loaded from the key store.
     */
    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        delegate.checkServerTrusted(chain, authType);
    }
    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return delegate.getAcceptedIssuers();
    }
}
