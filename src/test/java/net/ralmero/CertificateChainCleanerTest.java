/*
 * Reads the certificate chain the shared server presents over HTTPS and cleans it with
 * CertificateChainCleaner twice. trusting builds an X509TrustManager from a keystore file. With
 * the server's own trust store, the cleaner must return exactly the presented chain even after an
 * extra root is appended. With the JDK's default cacerts, it must throw
 * SSLPeerUnverifiedException.
 */
package net.ralmero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import standin.StandIn;

/**
 * The chain the stand-in server presents, cleaned against a trust store that trusts it and one that doesn't.
 * In Robolectric's sandbox, as the app's tests, so that all of them use its one shared stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CertificateChainCleanerTest {

    private static X509TrustManager trusting(File store, String password) throws Exception {
        KeyStore keys = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, password.toCharArray());
        }
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keys);
        // The cast assumes the factory's first trust manager is an X509TrustManager.
        return (X509TrustManager) factory.getTrustManagers()[0];
    }

    @Test
    public void cleansThePresentedChainToATrustedCertificate() throws Exception {
        StandIn server = StandIn.shared();
        HttpsURLConnection connection = (HttpsURLConnection) new URL("https://api.example/").openConnection();
        connection.connect();
        List<Certificate> presented = Arrays.asList(connection.getServerCertificates());
        // The certificates are already held in presented, so the connection can be closed before
        // cleaning.
        connection.disconnect();
        // The host JVM's default CA store, opened with its well-known default password.
        X509TrustManager systemRoots = trusting(new File(System.getProperty("java.home"), "lib/security/cacerts"), "changeit");

        // a certificate that signs nothing in the chain is dropped
        List<Certificate> padded = new ArrayList<>(presented);
        padded.add(systemRoots.getAcceptedIssuers()[0]);
        CertificateChainCleaner cleaner = CertificateChainCleaner.forTrustManager(trusting(server.trustStore(), "changeit"));
        // Equality with presented means the cleaned chain keeps the presented order and drops only
        // the appended root.
        assertEquals(presented, cleaner.clean(padded, "api.example"));

        assertThrows(SSLPeerUnverifiedException.class,
                () -> CertificateChainCleaner.forTrustManager(systemRoots).clean(presented, "api.example"));
    }
}
