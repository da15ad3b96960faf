/*
 * Apache HttpClient SSL socket factory whose sockets come from a TLS SSLContext initialized with
 * the platform's default key managers, trust managers and random source. Each layered socket gets
 * the default cipher suites enabled and its host name checked by the browser-compatible verifier
 * before it is returned.
 */
package com.welmerex.gaea.client.appmgr;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class TrustAllSslSocketFactory extends SSLSocketFactory {
    private javax.net.ssl.SSLSocketFactory sslFactory = null;

    public TrustAllSslSocketFactory() throws KeyManagementException,
            KeyStoreException, NoSuchAlgorithmException,
            UnrecoverableKeyException {
        // The parent is built with a null KeyStore, but every socket returned below comes from
        // sslFactory instead.
        super((KeyStore) null);
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext
                    .init(null, null, null);
            sslFactory = sslContext.getSocketFactory();
            setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);//设置主机名校验
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the TLS factory's default suites; the layered createSocket enables exactly these.
     */
    public String[] getCipherSuites() {
        return sslFactory.getDefaultCipherSuites();
    }

    @Override
    public Socket createSocket() throws IOException {
        // The unconnected socket skips the cipher setup and host name check that the layered
        // variant applies.
        return sslFactory.createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port,
            boolean autoClose) throws IOException {
        Socket ss = sslFactory.createSocket(socket, host, port, autoClose);
        if (ss instanceof SSLSocket) {
            ((SSLSocket) ss).setEnabledCipherSuites(getCipherSuites());
            // verify throws an IOException when the certificate does not match host, and that
            // exception propagates out of createSocket.
            getHostnameVerifier().verify(host, (SSLSocket) ss);
        }
        return ss;
    }

}
