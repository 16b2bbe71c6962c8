/*
 * Stand-in for the app's servers (content.example:6080, partners.backend.example,
 * dieselcare.backend.example and the others the app calls): one small HTTP server on loopback,
 * on the JDK's com.sun.net.httpserver, answering from the JSON data files of the folder it is
 * given. The app reaches it through the system property "backend.url" (see
 * utils.OkHttpClientBuilder), which keeps each request's path and query and replaces only scheme,
 * host and port; so the backends are told apart by their paths here.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReplacementServer {

    private final HttpServer mHttp;
    private final File mData;
    private final Map<String, Backend> mRoutes = new LinkedHashMap<>();
    private final List<Request> mRequests = new ArrayList<>();

    /**
     * Starts a server on the loopback port (0 picks a free one) that answers from dataDir, with
     * every backend registered.
     */
    public static ReplacementServer start(int port, File dataDir) throws IOException {
        ReplacementServer server = new ReplacementServer(port, dataDir);
        // One line per backend: its handler and the path prefixes it answers (the longest prefix
        // that matches a request wins).
        server.route(new ContentBackend(), "/rest/", "/media/");

        server.route(new PartnersBackend(), "/dealersearch/rest/");

        server.route(new DieselBackend(), "/dieselcare/rest/contact", "/dieselcare/rest/news", "/dieselcare/rest/faq");
        server.route(new VehicleBackend(), "/dieselcare/rest/vehicle/", "/dieselcare/rest/affection/", "/dieselcare/preview");
        server.route(new VideoBackend(), "/servlets/kewegoToken", "/video/");

        server.route(new TestDriveBackend(), "/service/me/web/crm/");

        server.route(new RegistryBackend(), "/register/", "/unregister/");

        server.route(new BreakdownBackend(), "/vwsa/rest/");

        server.mHttp.start();
        return server;
    }

    private ReplacementServer(int port, File dataDir) throws IOException {
        mData = dataDir;
        mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mHttp.createContext("/", this::handle);
    }

    /**
     * Registers a backend for the given path prefixes.
     */
    public synchronized void route(Backend backend, String... prefixes) {
        backend.data = mData;
        for (String prefix : prefixes) {
            mRoutes.put(prefix, backend);
        }
    }

    /** The value for the system property "backend.url", e.g. "http://127.0.0.1:40123". */
    public String baseUrl() {
        InetSocketAddress address = mHttp.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort();
    }

    public void stop() {
        mHttp.stop(0);
    }

    /** Every request received so far, oldest first. */
    public synchronized List<Request> requests() {
        return new ArrayList<>(mRequests);
    }

    /** The registered backend of the given class, to look at what it stored. */
    public synchronized <T extends Backend> T backend(Class<T> type) {
        for (Backend backend : mRoutes.values()) {
            if (type.isInstance(backend)) {
                return type.cast(backend);
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI(),
                    exchange.getRequestHeaders(), readAll(exchange.getRequestBody()));
            Backend backend;
            synchronized (this) {
                mRequests.add(request);
                backend = backendFor(request.path);
            }
            answer = backend == null ? Answer.status(404) : backend.answer(request);
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            answer = Answer.status(500);
        }
        List<String> etag = answer.headers.get("ETag");
        if (etag != null && etag.get(0).equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
            answer = Answer.status(304).header("ETag", etag.get(0));
        }
        exchange.getResponseHeaders().putAll(answer.headers);
        boolean noBody = answer.body.length == 0 || "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(answer.status, noBody ? -1 : answer.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!noBody) {
                out.write(answer.body);
            }
        }
    }

    private Backend backendFor(String path) {
        String best = null;
        for (String prefix : mRoutes.keySet()) {
            if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                best = prefix;
            }
        }
        return best == null ? null : mRoutes.get(best);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Runs the server until the process ends: arguments port (default 8089) and data folder
     * (default stubs/server/data).
     */
    public static void main(String[] args) throws IOException {
        ReplacementServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089,
                new File(args.length > 1 ? args[1] : "stubs/server/data"));
        System.out.println("backend.url=" + server.baseUrl());
    }
}
