package platform;

import net.ralmero.CertificateChainCleaner;

import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.X509TrustManager;

/**
 * The TLS facilities of the platform the app runs on. One platform: its chain cleaner builds the chain from
 * the trust manager's accepted issuers.
 */
public class TlsPlatform {

    /** Chains longer than this are refused rather than followed. */
    private static final int MAX_CHAIN_LENGTH = 9;

    private static final TlsPlatform PLATFORM = new TlsPlatform();

    public static TlsPlatform get() {
        return PLATFORM;
    }

    /**
     * The cleaned chain starts with the server's own certificate, follows each certificate to the one in the
     * presented chain that signed it, and ends with the trusted certificate that signed the last one (itself,
     * when the server's certificate is trusted as it is). Certificates that sign nothing on the way are dropped.
     */
    public CertificateChainCleaner buildCertificateChainCleaner(X509TrustManager trustManager) {
        return new CertificateChainCleaner() {
            @Override
            public List<Certificate> clean(List<Certificate> chain, String hostname) throws SSLPeerUnverifiedException {
                List<Certificate> unused = new ArrayList<>(chain);
                List<Certificate> cleaned = new ArrayList<>();
                X509Certificate current = (X509Certificate) unused.remove(0);
                cleaned.add(current);
                while (cleaned.size() <= MAX_CHAIN_LENGTH) {
                    X509Certificate anchor = signerOf(current, Arrays.asList(trustManager.getAcceptedIssuers()));
                    if (anchor != null) {
                        if (!anchor.equals(current)) {
                            cleaned.add(anchor);
                        }
                        return cleaned;
                    }
                    current = signerOf(current, unused);
                    if (current == null) {
                        throw new SSLPeerUnverifiedException("No trusted certificate signed the chain of " + hostname);
                    }
                    unused.remove(current);
                    cleaned.add(current);
                }
                throw new SSLPeerUnverifiedException("Certificate chain of " + hostname + " too long: " + cleaned);
            }
        };
    }

    private static X509Certificate signerOf(X509Certificate certificate, List<? extends Certificate> candidates) {
        for (Certificate candidate : candidates) {
            X509Certificate issuer = (X509Certificate) candidate;
            if (issuer.getSubjectX500Principal().equals(certificate.getIssuerX500Principal())) {
                try {
                    certificate.verify(issuer.getPublicKey());
                    return issuer;
                } catch (GeneralSecurityException wrongKey) {
                    // the same name, another key: go on looking
                }
            }
        }
        return null;
    }
}
