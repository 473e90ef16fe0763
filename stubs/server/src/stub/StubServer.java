// Stub server: a small working stand-in for the app's backend (which can't be had) plus a plain
// ad-service stand-in, served over HTTPS on loopback. Started by stubs/server/start.sh.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    private static final Pattern ITEM_PAGE = Pattern.compile("/pages/(\\w+)/([\\w.\\-]+)\\.html");
    private static final Pattern MEDIA = Pattern.compile("/media/(\\w+)/([\\w.\\-]+)\\.png");

    private final AppApi app;
    private final SdkApi sdk;
    private final Pages pages;
    private final Map<String, byte[]> avatars = new HashMap<>();
    private final String base;

    StubServer(Path dir, Path work, String base) throws Exception {
        this.base = base;
        Catalogue cat = new Catalogue(dir.resolve("catalogue.json"));
        Store store = new Store(work.resolve("events.log"));
        String key = Json.str(Json.map(Json.parse(new String(Files.readAllBytes(dir.resolve("catalogue.json")), StandardCharsets.UTF_8)))
                .get("vkeySigningKey"));
        app = new AppApi(store, cat, base, key);
        sdk = new SdkApi(cat, base);
        pages = new Pages(cat, store, base);
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> a = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) a.put(args[i], args[i + 1]);
        if (a.containsKey("--ping")) {
            System.exit(ping(a.get("--ping")) ? 0 : 1);
        }
        Path dir = Paths.get(a.getOrDefault("--dir", "stubs/server"));
        Path work = dir.resolve("work");
        int port = Integer.parseInt(a.getOrDefault("--port", "443"));
        String base = a.getOrDefault("--base", "https://localhost");
        StubServer stub = new StubServer(dir, work, base);

        KeyStore ks = KeyStore.getInstance("PKCS12");
        char[] pass = a.getOrDefault("--storepass", "changeit").toCharArray();
        try (InputStream in = new FileInputStream(work.resolve("server.p12").toFile())) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(a.getOrDefault("--host", "127.0.0.1"), port), 64);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", stub::serve);
        // One worker thread: requests are handled one at a time, so the store needs no finer locking.
        server.setExecutor(Executors.newSingleThreadExecutor());
        server.start();
        System.out.println("stub server listening on https://127.0.0.1:" + port + " as " + base);
    }

    /** GETs url/ping through the JVM's trust store and host mapping; true when it answers "ok". */
    static boolean ping(String url) {
        try {
            HttpsURLConnection c = (HttpsURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(2000);
            c.setReadTimeout(2000);
            return c.getResponseCode() == 200 && new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).equals("ok");
        } catch (Exception e) {
            return false;
        }
    }

    private void serve(HttpExchange ex) {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath(), method = ex.getRequestMethod();
            byte[] bodyBytes = ex.getRequestBody().readAllBytes();
            String body = new String(bodyBytes, StandardCharsets.UTF_8);
            Matcher m;
            if (path.equals("/ping")) {
                send(ex, 200, "text/plain", "ok");
            } else if (path.equals("/services/WebServices.php") && method.equals("POST")) {
                send(ex, 200, "application/json", app.handle(body, true));
            } else if ((path.equals("/analytics/events.php") || path.equals("/parents/RestMobile.php")) && method.equals("POST")) {
                send(ex, 200, "application/json", app.handle(body, false));
            } else if (path.equals("/services/UploadImage.php") && method.equals("POST")) {
                upload(ex, bodyBytes);
            } else if (path.equals("/parents/control.php")) {
                Map<String, String> p = SdkApi.parseQuery(uri.getRawQuery());
                if (method.equals("POST")) p.putAll(SdkApi.parseQuery(body.trim()));
                // The app signs the parent in with "Authorization: Basic base64(email:passwordHash)".
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                if (auth != null && auth.startsWith("Basic ")) {
                    String[] signIn = new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", 2);
                    if (signIn.length == 2) {
                        p.putIfAbsent("parentEmail", signIn[0]);
                        p.putIfAbsent("parentPassword", signIn[1]);
                    }
                }
                send(ex, 200, "text/html", pages.parental(p));
            } else if (path.equals("/admin/user") && method.equals("POST")) {
                send(ex, 200, "application/json", app.configureUser(SdkApi.parseQuery(body.trim())));
            } else if (path.equals("/admin/ota")) {
                send(ex, 200, "application/json", app.configureOta(method, SdkApi.parseQuery(body.trim())));
            } else if (path.equals("/admin/properties")) {
                send(ex, 200, "application/json", app.configureProperties(method, SdkApi.parseQuery(body.trim())));
            } else if (path.equals("/report")) {
                send(ex, 200, "text/html", pages.report(method.equals("POST") ? SdkApi.parseQuery(body.trim()) : null));
            } else if (path.equals("/terms") || path.equals("/privacy")) {
                send(ex, 200, "text/html", pages.legal(path.equals("/terms")));
            } else if (path.equals("/player/html_video_player.html")) {
                send(ex, 200, "text/html", pages.player(null));
            } else if (path.equals("/sdk/interstitial.html")) {
                send(ex, 200, "text/html", pages.interstitial(SdkApi.parseQuery(uri.getRawQuery()).get("item")));
            } else if (path.equals("/sdk/banner.html")) {
                send(ex, 200, "text/html", pages.banner());
            } else if (path.equals("/sdk/loader.html")) {
                send(ex, 200, "text/html", pages.loader());
            } else if (path.equals("/api/initSDK")) {
                send(ex, 200, "application/json", sdk.initSdk(SdkApi.parseQuery(uri.getRawQuery()), ex.getRequestHeaders().getFirst("Access-Key")));
            } else if (path.equals("/api/sdk") && method.equals("POST")) {
                send(ex, 200, "application/json", app.search(body));
            } else if (path.equals("/api/sdk") || path.equals("/api/waterfall")) {
                send(ex, 200, "application/json", sdk.content(SdkApi.parseQuery(uri.getRawQuery()),
                        ex.getRequestHeaders().getFirst("Access-Key"), path.endsWith("waterfall")));
            } else if (path.equals("/api/cc")) {
                send(ex, 200, "application/json", sdk.countryCode(ex.getRequestHeaders().getFirst("Accept-Language")));
            } else if ((m = ITEM_PAGE.matcher(path)).matches() && pages.itemPage(m.group(1), m.group(2)) != null) {
                send(ex, 200, "text/html", pages.itemPage(m.group(1), m.group(2)));
            } else if ((m = MEDIA.matcher(path)).matches() && m.group(1).equals("avatar") && avatars.containsKey(m.group(2))) {
                sendBytes(ex, 200, "image/png", avatars.get(m.group(2)));
            } else if ((m = MEDIA.matcher(path)).matches() && pages.image(m.group(1), m.group(2)) != null) {
                sendBytes(ex, 200, "image/png", pages.image(m.group(1), m.group(2)));
            } else {
                send(ex, 404, "text/plain", "not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain", "error: " + e);
            } catch (Exception ignored) {
                // connection gone
            }
        } finally {
            ex.close();
        }
    }

    /**
     * UploadImage.php: multipart with a "file" part (the image) and a "KidID" part; stores the image
     * as that kid's avatar and answers its URL.
     */
    private void upload(HttpExchange ex, byte[] body) throws Exception {
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        int bi = ct == null ? -1 : ct.indexOf("boundary=");
        if (bi < 0) {
            send(ex, 400, "text/plain", "multipart expected");
            return;
        }
        byte[] boundary = ("--" + ct.substring(bi + 9).trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] file = null;
        String kid = null;
        int pos = indexOf(body, boundary, 0);
        while (pos >= 0) {
            int start = pos + boundary.length;
            int next = indexOf(body, boundary, start);
            int end = next < 0 ? body.length : next;
            String head = new String(body, start, Math.min(end - start, 300), StandardCharsets.ISO_8859_1);
            int blank = head.indexOf("\r\n\r\n");
            if (blank >= 0) {
                int dataStart = start + blank + 4, dataEnd = end;
                if (dataEnd - 2 >= dataStart && body[dataEnd - 2] == '\r' && body[dataEnd - 1] == '\n') dataEnd -= 2;
                byte[] data = java.util.Arrays.copyOfRange(body, dataStart, dataEnd);
                if (head.contains("name=\"file\"")) file = data;
                else if (head.contains("name=\"KidID\"")) kid = new String(data, StandardCharsets.UTF_8).trim();
            }
            pos = next;
        }
        if (file == null || file.length == 0 || kid == null || !kid.matches("[\\w.\\-]+")) {
            send(ex, 400, "text/plain", "file and KidID expected");
            return;
        }
        avatars.put(kid, file);
        send(ex, 200, "text/plain", base + "/media/avatar/" + kid + ".png");
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws Exception {
        sendBytes(ex, code, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange ex, int code, String type, byte[] data) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
