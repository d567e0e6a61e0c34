// Stand-in for the servers the app talks to (the fund's member portals and the app's own backends), which
// can't be had here. One local program: an HTTP proxy on 127.0.0.1 that answers CONNECT for the host names
// in HOSTS and serves them over TLS with a certificate made at start. See README ("Stand-in server").
package standin;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Start: {@code mvn -q test-compile exec:java@server} (port 8899, files in target/stand-in), or
 * {@link #shared()} from a test, which also points this JVM at it (proxy and trust store settings).
 */
public class StandIn {

    /** Host names the code calls; the certificate names them all and CONNECT to any other is refused. */
    public static final List<String> HOSTS = List.of("unifiedportal-mem.epfindia.gov.in", "passbook.epfindia.gov.in",
            "pfapp.example", "api.example", "insurance.example", "app.example", "files.example");
    /** Hosts of the app's own backends: the last path segment names the method. */
    static final List<String> BACKENDS = List.of("pfapp.example", "api.example", "insurance.example", "app.example");
    static final String STORE_PASSWORD = "changeit";

    /** Every area of the app: each registers its portal pages and backend methods. Add new areas here. */
    static List<Area> areas() {
        return List.of(new PassbookArea(), new UanArea(), new ResetArea(), new LoanArea(), new ProfileArea(), new TaxArea(),
                new ClaimArea(), new PassbookDetailArea(), new ContentArea(), new StartArea());
    }

    /** One area's endpoints. */
    public interface Area {
        void register(StandIn server);
    }

    /** Handles one request; it answers through the call. */
    public interface Handler {
        void handle(Call call) throws Exception;
    }

    public final Members members;
    public final Portal portal;
    final File dir;
    final Map<String, Handler> pages = new HashMap<>();
    final Map<String, Handler> methods = new HashMap<>();
    private final PrintStream logFile;
    private ServerSocket proxy;
    private HttpsServer https;
    private HttpServer http;
    private static StandIn shared;

    public StandIn(File dir, File data) throws Exception {
        this.dir = dir;
        dir.mkdirs();
        logFile = new PrintStream(new FileOutputStream(new File(dir, "server.log"), true), true, "UTF-8");
        members = Members.load(data);
        portal = new Portal(this);
        for (Area area : areas()) {
            area.register(this);
        }
    }

    /** A portal page: exact host and path; the handler it replaces, if any. */
    public Handler page(String host, String path, Handler handler) {
        return pages.put(host + path, handler);
    }

    /** A backend method (IPFBalance and the other Api interfaces), answered on every backend host. */
    public void method(String name, Handler handler) {
        methods.put(name, handler);
    }

    public void log(String line) {
        System.out.println("[stand-in] " + line);
        logFile.println(line);
    }

    /** Latest captcha text and OTP issued, as the member would read them. */
    public String latestCaptcha() {
        return portal.latestCaptcha;
    }

    public String latestOtp() {
        return portal.latestOtp;
    }

    public int port() {
        return proxy.getLocalPort();
    }

    /** Starts the proxy on 127.0.0.1:port (0 = any free port). */
    public StandIn start(int port) throws Exception {
        SSLContext tls = SSLContext.getInstance("TLS");
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore(), STORE_PASSWORD.toCharArray());
        tls.init(keys.getKeyManagers(), null, null);
        InetAddress loopback = InetAddress.getLoopbackAddress();
        https = HttpsServer.create(new InetSocketAddress(loopback, 0), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 50);
        for (HttpServer server : List.of(https, http)) {
            server.createContext("/", exchange -> new Call(this, exchange).dispatch());
            server.setExecutor(Executors.newCachedThreadPool(daemons()));
            server.start();
        }
        proxy = new ServerSocket(port, 50, loopback);
        Thread acceptor = new Thread(this::accept, "stand-in proxy");
        acceptor.setDaemon(true);
        acceptor.start();
        log("listening as an HTTP(S) proxy on 127.0.0.1:" + port() + " for " + HOSTS + "; trust store " + trustStore());
        return this;
    }

    public void stop() {
        try {
            proxy.close();
        } catch (IOException ignored) {
        }
        https.stop(0);
        http.stop(0);
    }

    /** The trust store (PKCS12, password "changeit") holding the certificate the stand-in serves. */
    public File trustStore() {
        return new File(dir, "trust.p12");
    }

    /**
     * The key is made by the JDK's keytool in the files folder and kept there for 20 days (the certificate is
     * valid 30): later starts, also in the same JVM, which caches what it trusted, serve the same one.
     */
    private KeyStore keyStore() throws Exception {
        File file = new File(dir, "server.p12");
        if (!file.exists() || file.lastModified() < System.currentTimeMillis() - 20L * 24 * 3600 * 1000) {
            file.delete();
            String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
            Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stand-in", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "30", "-dname", "CN=stand-in server", "-ext",
                    "SAN=dns:" + String.join(",dns:", HOSTS), "-keystore", file.getPath(), "-storetype", "PKCS12",
                    "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD).inheritIO().start();
            if (process.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keyStore.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("stand-in", keyStore.getCertificate("stand-in"));
        try (OutputStream out = new FileOutputStream(trustStore())) {
            trust.store(out, STORE_PASSWORD.toCharArray());
        }
        return keyStore;
    }

    /** Proxy: CONNECT host:443 is tunnelled to the TLS server, a plain http:// request to the HTTP server. */
    private void accept() {
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                Thread thread = new Thread(() -> tunnel(client), "stand-in tunnel");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                if (!proxy.isClosed()) {
                    log("proxy: " + e);
                }
            }
        }
    }

    private void tunnel(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            StringBuilder head = new StringBuilder();
            while (!head.toString().endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                head.append((char) b);
            }
            String[] requestLine = head.substring(0, head.indexOf("\r\n")).split(" ");
            boolean connect = requestLine[0].equals("CONNECT");
            String host = connect ? requestLine[1].split(":")[0]
                    : requestLine[1].replaceFirst("^https?://", "").split("[/:?]")[0];
            OutputStream out = c.getOutputStream();
            if (!HOSTS.contains(host)) {
                log("refused " + requestLine[0] + " " + requestLine[1] + ": not a host the stand-in serves");
                out.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            try (Socket server = new Socket(InetAddress.getLoopbackAddress(),
                    (connect ? https : http).getAddress().getPort())) {
                if (connect) {
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                } else {
                    server.getOutputStream().write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
                }
                Thread back = new Thread(() -> pipe(server, c), "stand-in pipe");
                back.setDaemon(true);
                back.start();
                pipe(c, server);
                back.join();
            }
        } catch (Exception e) {
            log("tunnel: " + e);
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
    }

    private static java.util.concurrent.ThreadFactory daemons() {
        return runnable -> {
            Thread thread = new Thread(runnable, "stand-in handler");
            thread.setDaemon(true);
            return thread;
        };
    }

    /**
     * The stand-in for this JVM's tests, started once, and this JVM pointed at it: https/http proxy
     * settings and the trust store (javax.net.ssl.*), as a separate app run gets them on its command line.
     */
    public static synchronized StandIn shared() throws Exception {
        if (shared == null) {
            shared = new StandIn(new File("target/stand-in-tests"), dataFile()).start(0);
            String port = String.valueOf(shared.port());
            for (String scheme : List.of("https", "http")) {
                System.setProperty(scheme + ".proxyHost", "127.0.0.1");
                System.setProperty(scheme + ".proxyPort", port);
            }
            System.setProperty("javax.net.ssl.trustStore", shared.trustStore().getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
            // HttpsURLConnection keeps the JVM's first default SSL context; make it trust the stand-in too
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init((KeyStore) null);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, trust.getTrustManagers(), null);
            SSLContext.setDefault(context);
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        }
        return shared;
    }

    static File dataFile() {
        return new File(System.getProperty("standin.data", "stubs/server/data/members.json"));
    }

    /** Arguments: [port], default 8899. Files (trust store, log) go to target/stand-in. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8899;
        StandIn server = new StandIn(new File("target/stand-in"), dataFile()).start(port);
        server.log("point an app run at it with: -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + port
                + " -Djavax.net.ssl.trustStore=" + server.trustStore().getAbsolutePath()
                + " -Djavax.net.ssl.trustStorePassword=" + STORE_PASSWORD);
        Thread.currentThread().join();
    }
}
