/*
 * STAND-IN, not an operator's code: a small captive portal that plays the four operators'
 * hotspot portals (FREE, SFR, BOUYGUES, ORANGE) on this machine, for the tests and for tries.
 * It serves, by host, port and path, what WifiReceiver calls, and accepts only the accounts it is
 * started with. Until one of them logs in, the connectivity check gets what a portal answers.
 *
 *   java stubs/CaptivePortal.java KEYSTORE STOREPASS FREE=user:password SFR=user:password \
 *        BOUYGUES=user:password ORANGE=user:password
 *
 * It listens on 127.0.0.1: 80 (www.google.com, m.google.com), 443 (wifi.free.fr,
 * hotspot.wifi.sfr.fr, hotspotwifi.bouyguestelecom.fr), 8443 (hautdebitmobile.orange.fr) and
 * 3990 (SFR's access controller), with the key pair in KEYSTORE (PKCS12) for HTTPS. The app's JVM
 * reaches it through a hosts file (-Djdk.net.hosts.file), a trust store holding that certificate
 * and -Dsfr.uamip=127.0.0.1; the build makes all three (pom.xml). It prints "portal ready" once up.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CaptivePortal {

    /** Operator name to its accepted user and password. */
    static final Map<String, String[]> accounts = new HashMap<>();
    static volatile boolean loggedIn;
    /** The challenge that SFR's portal page handed out last. */
    static volatile String challenge;

    public static void main(String[] args) throws Exception {
        for (int i = 2; i < args.length; i++) {
            String[] account = args[i].split("=", 2);
            accounts.put(account[0], account[1].split(":", 2));
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[0])) {
            store.load(in, args[1].toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, args[1].toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        serve(HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0));
        serve(HttpServer.create(new InetSocketAddress("127.0.0.1", 3990), 0));
        for (int port : new int[] {443, 8443}) {
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            serve(https);
        }
        System.out.println("portal ready");
    }

    static void serve(HttpServer server) {
        server.createContext("/", CaptivePortal::handle);
        server.start();
    }

    static void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        int port = exchange.getLocalAddress().getPort();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parse(exchange.getRequestURI().getRawQuery());
        form.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));

        if (port == 3990 && path.equals("/logon")) {
            // SFR's access controller: the response must be the one worked out from this user's password.
            String user = form.getOrDefault("username", "").replaceFirst("@ssowifi\\.neuf\\.fr$", "");
            String[] sfr = accounts.get("SFR");
            boolean ok = sfr != null && challenge != null && sfr[0].equals(user)
                    && crypt(challenge, sfr[1]).equals(form.get("response"));
            answer(exchange, login(ok));
        } else if (port == 80 && host.equals("www.google.com")) {
            if (loggedIn) {
                reply(exchange, 200, "<html><body>Google</body></html>");
            } else {
                byte[] random = new byte[16];
                new SecureRandom().nextBytes(random);
                challenge = HexFormat.of().formatHex(random);
                reply(exchange, 200, "<html><body><a href=\"https://hotspot.wifi.sfr.fr/indexEncryptingChilli.php?res=notyet&challenge="
                        + challenge + "&userurl=http%3A%2F%2Fwww.google.com%2F\">Connexion</a></body></html>");
            }
        } else if (port == 80 && host.equals("m.google.com")) {
            // Before a login, the connectivity check meets the portal.
            reply(exchange, loggedIn ? 200 : 511, loggedIn ? "<html><body>Google</body></html>" : "<html><body>Portail</body></html>");
        } else if (port == 443 && host.equals("wifi.free.fr") && path.equals("/Auth")) {
            answer(exchange, login(accepts("FREE", form.get("login"), form.get("password"))));
        } else if (port == 443 && host.equals("hotspot.wifi.sfr.fr") && path.equals("/nb4_crypt.php")) {
            if (challenge != null && challenge.equals(form.get("challenge")) && "on".equals(form.get("conditions"))) {
                reply(exchange, 200, "<html><body><a href=\"/logon?username=" + form.get("username")
                        + "&response=" + crypt(challenge, form.getOrDefault("password", "")) + "&\">Suite</a></body></html>");
            } else {
                reply(exchange, 403, "<html><body>Challenge inconnu</body></html>");
            }
        } else if (port == 443 && host.equals("hotspotwifi.bouyguestelecom.fr") && path.equals("/bspHome.do")) {
            answer(exchange, login(accepts("BOUYGUES", form.get("username"), form.get("password"))));
        } else if (port == 8443 && host.equals("hautdebitmobile.orange.fr") && path.equals("/home/wassup")) {
            answer(exchange, login(accepts("ORANGE", form.get("username"), form.get("password"))));
        } else {
            reply(exchange, 404, "<html><body>Introuvable</body></html>");
        }
    }

    static boolean accepts(String operator, String user, String password) {
        String[] account = accounts.get(operator);
        return account != null && account[0].equals(user) && account[1].equals(password);
    }

    static boolean login(boolean accepted) {
        if (accepted) {
            loggedIn = true;
        }
        return accepted;
    }

    /** 32 hex characters from the challenge and the password. */
    static String crypt(String challenge, String password) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(HexFormat.of().parseHex(challenge));
            return HexFormat.of().formatHex(md5.digest(password.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, String> parse(String encoded) {
        Map<String, String> fields = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String field : encoded.split("&")) {
                String[] pair = field.split("=", 2);
                fields.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8),
                        pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
            }
        }
        return fields;
    }

    static void answer(HttpExchange exchange, boolean accepted) throws IOException {
        reply(exchange, accepted ? 200 : 403, accepted ? "<html><body>Vous êtes connecté</body></html>"
                : "<html><body>Identifiant ou mot de passe incorrect</body></html>");
    }

    static void reply(HttpExchange exchange, int status, String page) throws IOException {
        byte[] body = page.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
