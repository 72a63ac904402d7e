/*
 * Backend stand-in (package stub.server, test code only): a small HTTP server in place of the
 * school's servers, on 127.0.0.1 at a free port, with its state in memory. The app reaches it
 * through the standard proxy properties (http.proxyHost/http.proxyPort), so the hosts and URLs in
 * the app stay as written: a request arrives with an absolute URI or a Host header, and is
 * dispatched on its path and api/op/opt/r values, whatever the host.
 *
 * In a test: StandInServer.start() (once per JVM; sets the proxy properties and returns the port),
 * StandInServer.reset() for a fresh state, StandInServer.store() to look at or prepare the state.
 * Alone: the main method, with an optional port.
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer {

    /** served for any image that the app asks for and no upload holds */
    private static final byte[] PLACEHOLDER_PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFElEQVR42mM4QyJgGNUwqmH4agAAWfdkH0+lDlAAAAAASUVORK5CYII=");

    private static StandInServer sRunning;

    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private Store mStore;
    private List<Area> mAreas;

    private StandInServer(int port) throws IOException {
        mStore = new Store();
        mAreas = Areas.create();
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mExecutor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in");
            t.setDaemon(true);
            return t;
        });
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", this::exchange);
        mServer.start();
    }

    /**
     * Starts the server once per JVM (later calls find it running) and points the JVM's
     * http.proxyHost/http.proxyPort at it. Returns its port.
     */
    public static synchronized int start() {
        if (sRunning == null) {
            try {
                sRunning = new StandInServer(0);
            } catch (IOException e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
        }
        int port = sRunning.port();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return port;
    }

    /** a fresh state: the seed data only, and new areas */
    public static synchronized void reset() {
        start();
        synchronized (sRunning) {
            sRunning.mStore = new Store();
            sRunning.mAreas = Areas.create();
        }
    }

    public static synchronized Store store() {
        start();
        return sRunning.mStore;
    }

    public static synchronized void stop() {
        if (sRunning != null) {
            sRunning.mServer.stop(0);
            sRunning.mExecutor.shutdownNow();
            sRunning = null;
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    /** runs the server alone: java stub.server.StandInServer [port] */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stand-in server on 127.0.0.1:" + server.port()
                + " (give the app -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.port() + ")");
        Thread.currentThread().join();
    }

    private void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        String what = ex.getRequestMethod() + " " + ex.getRequestURI();
        synchronized (this) {
            mStore.logRequestLine(what);
        }
        try {
            byte[] body = Request.readAll(ex.getRequestBody());
            Request req = new Request(ex.getRequestMethod(), ex.getRequestURI(),
                    ex.getRequestHeaders().getFirst("Host"),
                    ex.getRequestHeaders().getFirst("Content-Type"), body);
            what = req.toString();
            synchronized (this) {
                mStore.logRequest(req);
            }
            reply = dispatch(req);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.refuse(500, "stand-in: " + e);
        }
        System.err.println("stand-in: " + what + " -> " + reply.status);
        byte[] bytes = reply.body();
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized Reply dispatch(Request req) throws Exception {
        if (req.isGet() && req.path.startsWith(Store.UPLOAD_PATH)) {
            Request.Upload upload = mStore.upload(req.path);
            return upload == null ? Reply.notFound("no upload " + req.path)
                    : Reply.bytes(upload.contentType, upload.data);
        }
        for (Area area : mAreas) {
            Reply reply = area.handle(req, mStore);
            if (reply != null) {
                return reply;
            }
        }
        if (req.isGet() && req.path.toLowerCase().matches(".*\\.(png|jpe?g|gif|webp|bmp)$")) {
            return Reply.bytes("image/png", PLACEHOLDER_PNG);
        }
        return Reply.notFound("no area answers " + req);
    }
}
