package net.ralmero;

import platform.TlsPlatform;

import java.security.cert.Certificate;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.X509TrustManager;

/**
 * Cleans certificate chains; instances are obtained from the platform for a given
 * {@link X509TrustManager}.
 */
public abstract class CertificateChainCleaner {
    /**
     * Returns the platform's cleaner for {@code trustManager}.
     */
    public static CertificateChainCleaner forTrustManager(X509TrustManager trustManager) {
        // The cleaner type depends on which platform TlsPlatform.get() returns at runtime.
        return TlsPlatform.get().buildCertificateChainCleaner(trustManager);
    }

    /**
     * Returns the cleaned certificate chain presented for {@code hostname}.
     */
    public abstract List<Certificate> clean(List<Certificate> chain, String hostname)
            throws SSLPeerUnverifiedException;

}
