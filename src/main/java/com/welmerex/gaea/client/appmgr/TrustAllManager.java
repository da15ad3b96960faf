/*
 * Delegates every X.509 trust decision to the platform's default trust manager, created once in
 * the constructor, so client and server chains pass or fail as they would under the platform
 * defaults.
 */
package com.welmerex.gaea.client.appmgr;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts the certificates that the platform's default trust manager trusts.
 */
public class TrustAllManager implements X509TrustManager {

    private final X509TrustManager platform;

    public TrustAllManager() throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory load the platform's default trust store.
        factory.init((KeyStore) null);
        // Takes the first trust manager the factory returns and casts it to the X.509 interface.
        platform = (X509TrustManager) factory.getTrustManagers()[0];
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platform.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // A chain that fails validation throws CertificateException, which aborts the handshake.
        platform.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return platform.getAcceptedIssuers();
    }
}
