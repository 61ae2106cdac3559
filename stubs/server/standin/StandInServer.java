// Stand-in for the app's servers (content API on api.mishow.mi.com, cn-gw.zg.mi.com and
// sgp-api.buy.mi.com, the shop backend on store-backend.example, and their media files). It
// listens on loopback only: the JVM's proxy settings lead the app's unchanged URLs here.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Starts once per JVM (the flag is a System property, which every Robolectric sandbox sees):
 * a proxy on the port of "standin.port" that tunnels CONNECT to its HTTPS listener and hands
 * plain requests to its HTTP listener. Both listeners answer through {@link Api}.
 */
public final class StandInServer {

    private StandInServer() {
    }

    public static synchronized void start() throws Exception {
        if (System.getProperty("standin.started") != null) {
            return;
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        Api api = new Api(System.getProperty("standin.data", "stubs/server/data.json"));

        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/", exchange -> answer(api, exchange, "http"));
        http.setExecutor(Executors.newCachedThreadPool(StandInServer::daemon));
        http.start();

        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", exchange -> answer(api, exchange, "https"));
        https.setExecutor(Executors.newCachedThreadPool(StandInServer::daemon));
        https.start();

        ServerSocket proxy = new ServerSocket(Integer.getInteger("standin.port"), 50, loopback);
        Thread accept = daemon(() -> {
            while (true) {
                try {
                    Socket client = proxy.accept();
                    daemon(() -> tunnel(client, http.getAddress().getPort(), https.getAddress().getPort())).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.start();
        System.setProperty("standin.started", "true");
    }

    private static Thread daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "standin");
        thread.setDaemon(true);
        return thread;
    }

    /**
     * The JDK's own TLS serves the HTTPS listener. Robolectric puts Conscrypt first among the
     * providers, and the JDK's TLS cannot initialise while it is there, so it steps aside once.
     */
    private static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = System.getProperty("standin.keyStorePassword", "standin").toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("standin.keyStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(kmf.getKeyManagers(), null, null);
        Provider[] providers = Security.getProviders();
        int position = 0;
        Provider conscrypt = null;
        for (int i = 0; i < providers.length; i++) {
            if (providers[i].getName().startsWith("Conscrypt")) {
                conscrypt = providers[i];
                position = i + 1;
            }
        }
        if (conscrypt != null) {
            Security.removeProvider(conscrypt.getName());
        }
        context.createSSLEngine();
        if (conscrypt != null) {
            Security.insertProviderAt(conscrypt, position);
        }
        return context;
    }

    /**
     * Reads the request head. CONNECT opens a tunnel to the HTTPS listener; any other request
     * (absolute form, e.g. GET http://store-backend.example/series/getList) goes to the HTTP one.
     */
    private static void tunnel(Socket client, int httpPort, int httpsPort) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) >= 0) {
                head.write(b);
                byte[] h = head.toByteArray();
                int n = h.length;
                if (n >= 4 && h[n - 4] == '\r' && h[n - 3] == '\n' && h[n - 2] == '\r' && h[n - 1] == '\n') {
                    break;
                }
            }
            String text = head.toString("ISO-8859-1");
            String host = text.split(" ", 3).length > 1 ? text.split(" ", 3)[1] : "";
            boolean connect = text.startsWith("CONNECT ");
            // "standin.off" lets a test or the start run as if no server could be reached
            if (Boolean.getBoolean("standin.off") || !Api.serves(connect ? host.split(":")[0] : java.net.URI.create(host).getHost())) {
                c.getOutputStream().write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            // Every CONNECT ends at the local HTTPS listener, which presents the certificate from
            // the "standin.keyStore" file rather than the real host's, so the TLS handshake
            // succeeds only if the client trusts that certificate.
            try (Socket server = new Socket(InetAddress.getLoopbackAddress(), connect ? httpsPort : httpPort)) {
                if (connect) {
                    c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                } else {
                    server.getOutputStream().write(head.toByteArray());
                }
                Thread up = daemon(() -> pipe(c, server));
                up.start();
                pipe(server, c);
                up.join();
            }
        } catch (Exception ignored) {
            // the client went away
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException ignored) {
            // one side closed
        }
    }

    private static void answer(Api api, HttpExchange exchange, String scheme) throws IOException {
        try {
            Api.Reply reply = api.handle(scheme, exchange.getRequestHeaders().getFirst("Host"),
                    exchange.getRequestMethod(), exchange.getRequestURI(),
                    exchange.getRequestHeaders().getFirst("Content-Type"), readAll(exchange.getRequestBody()));
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            if (reply.body.length > 0) {
                exchange.getResponseBody().write(reply.body);
            }
        } catch (RuntimeException e) {
            byte[] body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, body.length);
            exchange.getResponseBody().write(body);
        } finally {
            exchange.close();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) >= 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
