// Stand-in for the app's config server (https://config-server.example/conf/ir.tv.remote.control.samcontrol/,
// read by MainActivity.fetchRemoteConfig): an HTTPS server on 127.0.0.1:443 that serves the config
// file it is given (XML with <am>, <iend>, <aend>) at that path, with the self-signed certificate for
// config-server.example that build/config-server.sh makes in target/config-server/server.p12. Runs
// reach it by settings only (the hosts file and truststore made there; see the README).
package server;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ConfigServer {
    public static final String PATH = "/conf/ir.tv.remote.control.samcontrol/";
    /** The keystore with the server's key and certificate. */
    public static final String KEYSTORE = "target/config-server/server.p12";
    private static final char[] PASSWORD = "changeit".toCharArray();

    private static HttpsServer server;

    /** Serves the file's bytes at PATH on 127.0.0.1:443 until stop(). */
    public static synchronized void start(Path configFile) throws Exception {
        stop();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.createContext(PATH, exchange -> {
            byte[] body = Files.readAllBytes(configFile);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        s.start();
        server = s;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** args[0]: the config file to serve. Runs until the process is ended. */
    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: ConfigServer <config file>");
            System.exit(2);
        }
        start(Paths.get(args[0]));
        System.out.println("Serving " + args[0] + " at https://config-server.example" + PATH + " (127.0.0.1:443)");
    }
}
