/*
 * Builds a TLS 1.2 SSLContext whose only trust manager is the platform's default X.509 one, and
 * passes that context's socket factory to the Tls12SocketFactory superclass. getTrustManager is
 * public so that a client can be given a trust manager from the same platform CA source that the
 * sockets check against.
 */
package com.norrerio.pf.api;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import app.ui.Tls12SocketFactory;

/**
 * TLS 1.2 sockets that trust the platform's certificate authorities, for the forms download
 * client. Pair it with getTrustManager() on the client.
 */
public class TlsSocketFactory extends Tls12SocketFactory {

    public TlsSocketFactory() throws GeneralSecurityException {
        // createContext is static because it must run before the superclass constructor, and any
        // GeneralSecurityException it throws leaves this constructor unfinished.
        super(createContext().getSocketFactory());
    }

    private static SSLContext createContext() throws GeneralSecurityException {
        SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
        // Null key managers mean no client certificate is offered, and a null SecureRandom lets
        // the provider choose its default source.
        sslContext.init(null, new TrustManager[]{getTrustManager()}, null);
        return sslContext;
    }

    /**
     * The platform's default X.509 trust manager.
     */
    public static X509TrustManager getTrustManager() throws GeneralSecurityException {
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory load the platform's default store of certificate
        // authorities.
        trustManagerFactory.init((KeyStore) null);
        for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
            if (trustManager instanceof X509TrustManager) {
                return (X509TrustManager) trustManager;
            }
        }
        throw new GeneralSecurityException("No X509TrustManager among the default trust managers");
    }
}
