package backend;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Stand-in for the app's servers (hosts under {@code .example} and the red-packet server's fixed address), which
 * can't be had here. One small server on this machine's loopback: the JVM's proxy setting points those hosts at
 * it, plain http is served as a proxy request and https through CONNECT with a certificate made on first start
 * (its key store is the JVM's trust store). Each service's endpoints are a {@link Handler} registered in
 * {@link #start()}; they compute their answers from the data files under backend/data.
 */
public final class Backend {
    /** The answer to one request. */
    public static final class Response {
        public int status = 200;
        public String type = "application/json; charset=utf-8";
        public byte[] body = new byte[0];
        public final Map<String, String> headers = new LinkedHashMap<>();

        public static Response json(Object value) {
            Response r = new Response();
            r.body = (value instanceof String ? (String) value : GSON.toJson(value)).getBytes(StandardCharsets.UTF_8);
            return r;
        }

        public static Response of(String type, byte[] body) {
            Response r = new Response();
            r.type = type;
            r.body = body;
            return r;
        }

        public static Response status(int status) {
            Response r = json("{}");
            r.status = status;
            return r;
        }
    }

    /** One request as it reached the backend. */
    public static final class Request {
        public String method;
        public String host;
        public String path;
        public final Map<String, String> query = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
        public byte[] body = new byte[0];

        public String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }

        /** A query or form parameter. */
        public String param(String name) {
            String v = query.get(name);
            if (v == null && header("content-type") != null && header("content-type").startsWith("application/x-www-form-urlencoded")) {
                v = parseQuery(new String(body, StandardCharsets.UTF_8)).get(name);
            }
            return v;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** The endpoints of one service; answers null for a request that is not its own. */
    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    public static final Gson GSON = new Gson();
    private static final List<Handler> HANDLERS = Collections.synchronizedList(new ArrayList<>());
    private static final List<Request> SEEN = Collections.synchronizedList(new ArrayList<>());
    private static Backend instance;
    private static ProxySelector selector;

    private final ServerSocket server;
    private final SSLContext tls;

    private Backend() throws Exception {
        tls = tls();
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::serve, "backend");
        t.setDaemon(true);
        t.start();
    }

    /** Starts the backend once for this JVM and points the app's hosts at it; later calls return its address. */
    public static synchronized String start() {
        if (instance == null) {
            try {
                instance = new Backend();
            } catch (Exception e) {
                throw new IllegalStateException("backend did not start", e);
            }
            final InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), instance.server.getLocalPort());
            final ProxySelector direct = ProxySelector.getDefault();
            selector = new ProxySelector() {
                @Override
                public List<Proxy> select(URI uri) {
                    if (uri.getHost() != null && isServed(uri.getHost())) {
                        return Collections.singletonList(new Proxy(Proxy.Type.HTTP, address));
                    }
                    return direct != null ? direct.select(uri) : Collections.singletonList(Proxy.NO_PROXY);
                }

                @Override
                public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
                }
            };
            // Each service's endpoints, one handler per service, grouped by the part of the app that calls them.
            // in-house libraries
            register(new UpdateService());
            register(new FileService());
            register(new StatService());


            // reader base
            register(new ConfigService());
            register(new SplashService());
            register(new RecommendDialogApi());

            // hybrid web layer
            register(new HybridPages());
            register(new AppStoreService());


            // ad layer
            register(new AdService());
            register(new ReaderAdService());

            // book pages
            register(new BookService());
            register(new BookShelfService());
            register(new DangDangService());


            // reader
            register(new WelfareService());
            register(new ReaderService());
            register(new EpubBookService());


            // user pages
            register(new UserService());
            register(new SyncApi());


            // host app
            register(new WeatherService());
            register(new WeatherService.Config());
            register(new HongbaoService());


            // classes nothing calls


        }
        // Robolectric loads this class once per sandbox (e.g. per graphics mode), each with its own server and
        // handlers: the JVM's proxy setting follows the sandbox whose code calls start().
        if (ProxySelector.getDefault() != selector) {
            ProxySelector.setDefault(selector);
        }
        return "http://127.0.0.1:" + instance.server.getLocalPort();
    }

    /** The hosts the backend stands in for. */
    public static boolean isServed(String host) {
        return host.endsWith(".example") || host.equals("203.0.113.10");
    }

    public static void register(Handler handler) {
        HANDLERS.add(handler);
    }

    /** The requests served so far, for tests that check what the app sent. */
    public static List<Request> seen() {
        synchronized (SEEN) {
            return new ArrayList<>(SEEN);
        }
    }

    /** A data file under backend/data, as text. */
    public static String data(String name) {
        try (InputStream in = Backend.class.getResourceAsStream("/backend/data/" + name)) {
            if (in == null) {
                throw new IllegalArgumentException("no data file " + name);
            }
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    private void serve() {
        while (true) {
            try {
                Socket socket = server.accept();
                Thread t = new Thread(() -> connection(socket), "backend-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void connection(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            String first = line(in);
            if (first == null) {
                return;
            }
            String[] parts = first.split(" ");
            Map<String, String> headers = headers(in);
            if ("CONNECT".equals(parts[0])) {
                String host = parts[1].substring(0, parts[1].lastIndexOf(':'));
                OutputStream out = s.getOutputStream();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(s, host, s.getPort(), true);
                ssl.setUseClientMode(false);
                InputStream sin = ssl.getInputStream();
                String line = line(sin);
                if (line != null) {
                    String[] p = line.split(" ");
                    exchange(p[0], "https://" + host + p[1], headers(sin), sin, ssl.getOutputStream());
                }
                ssl.close();
            } else {
                exchange(parts[0], parts[1], headers, in, s.getOutputStream());
            }
        } catch (Exception e) {
            // the client went away
        }
    }

    private void exchange(String method, String target, Map<String, String> headers, InputStream in, OutputStream out) throws IOException {
        URI uri = URI.create(target);
        Request request = new Request();
        request.method = method;
        request.host = uri.getHost() != null ? uri.getHost() : headers.getOrDefault("host", "");
        request.path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : URLDecoder.decode(uri.getRawPath(), StandardCharsets.UTF_8);
        request.query.putAll(parseQuery(uri.getRawQuery()));
        request.headers.putAll(headers);
        String length = headers.get("content-length");
        if (length != null) {
            request.body = readN(in, Integer.parseInt(length.trim()));
        } else if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            request.body = chunked(in);
        }
        SEEN.add(request);
        Response response = null;
        try {
            for (Handler handler : HANDLERS.toArray(new Handler[0])) {
                response = handler.handle(request);
                if (response != null) {
                    break;
                }
            }
            if (response == null) {
                response = Response.status(404);
            }
        } catch (Exception e) {
            response = Response.json("{\"code\":500,\"message\":\"" + e.getClass().getSimpleName() + "\"}");
            response.status = 500;
        }
        // The reason phrase is OK for any status below 400 and Error for the rest, unlike the
        // standard phrase for each code (such as Not Found for 404). A client that reads only the
        // numeric status sees no difference.
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(response.status).append(' ')
                .append(response.status < 400 ? "OK" : "Error").append("\r\n")
                .append("Content-Type: ").append(response.type).append("\r\n")
                .append("Content-Length: ").append(response.body.length).append("\r\n")
                .append("Connection: close\r\n");
        for (Map.Entry<String, String> h : response.headers.entrySet()) {
            head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
        }
        head.append("\r\n");
        out.write(head.toString().getBytes(StandardCharsets.UTF_8));
        if (!"HEAD".equals(method)) {
            out.write(response.body);
        }
        out.flush();
    }

    private static Map<String, String> headers(InputStream in) throws IOException {
        Map<String, String> headers = new LinkedHashMap<>();
        String line;
        while ((line = line(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
        }
        return headers;
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                b.write(c);
            }
        }
        return c == -1 && b.size() == 0 ? null : b.toString(StandardCharsets.UTF_8);
    }

    private static byte[] readN(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        int off = 0;
        while (off < n) {
            int r = in.read(b, off, n - off);
            if (r < 0) {
                break;
            }
            off += r;
        }
        return b;
    }

    private static byte[] chunked(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (true) {
            int size = Integer.parseInt(line(in).split(";")[0].trim(), 16);
            if (size == 0) {
                line(in);
                return out.toByteArray();
            }
            out.write(readN(in, size));
            line(in);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int r;
        while ((r = in.read(buf)) != -1) {
            out.write(buf, 0, r);
        }
        return out.toByteArray();
    }

    /** The certificate for the served hosts, made with keytool on first start; the JVM trusts it from then on. */
    private static SSLContext tls() throws Exception {
        File store = new File(System.getProperty("java.io.tmpdir"), "stub-backend-v2.p12");
        char[] pass = "backend".toCharArray();
        if (!store.exists()) {
            File tmp = new File(store.getPath() + "." + ProcessHandle.current().pid());
            String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "3650", "-dname", "CN=reader.example", "-storetype", "PKCS12",
                    "-ext", "SAN=dns:*.reader.example,dns:*.vendor.example,dns:*.weather.example,dns:ads.example,dns:api.books.example,dns:api.example,dns:books.example,dns:events.example,dns:locate-service.example,dns:push-service.example,dns:reader-api.example,dns:res.example,dns:stats.example,dns:storage.example,ip:203.0.113.10",
                    "-keystore", tmp.getPath(), "-storepass", "backend", "-keypass", "backend")
                    .redirectErrorStream(true).start();
            readAll(p.getInputStream());
            if (p.waitFor() != 0) {
                throw new IllegalStateException("keytool failed");
            }
            tmp.renameTo(store);
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new java.io.FileInputStream(store)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "backend");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        return context;
    }
}
