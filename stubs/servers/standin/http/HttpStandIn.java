/*
 * Stand-in network for the app's servers: a small HTTP/1.1 server on loopback that is also the
 * HTTP proxy of the app's clients, as a device's network would route the app's own host names
 * (and, for a client that takes no proxy, the host's port 80 on loopback, see listen).
 * Absolute-URI requests are answered by path; CONNECT is answered and the tunnel then speaks TLS
 * with a certificate made for the app's https host (see Tls). Not a general proxy: nothing is
 * forwarded anywhere.
 */
package standin.http;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Each accepted socket gets a daemon thread that reads requests in a loop, keeping the connection
 * until a Connection: close header or the end of the stream. Each request is logged and passed to
 * the route for its method whose path matches longest. A null answer becomes 404 and a thrown
 * exception 500. After CONNECT the same loop runs over the TLS socket with the tunnel host, so
 * those requests carry the scheme https.
 */
public class HttpStandIn {

    /** Answers one request. */
    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    private static final class Route {
        final String method, path;
        final boolean prefix;
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.prefix = path.endsWith("*");
            this.path = prefix ? path.substring(0, path.length() - 1) : path;
            this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final List<Request> log = new ArrayList<>();
    private ServerSocket server;
    private volatile boolean down;
    private SSLContext tls;

    /** Answers METHOD requests for the path; a path ending in * matches every path it starts. */
    public synchronized HttpStandIn route(String method, String path, Handler handler) {
        routes.add(new Route(method, path, handler));
        return this;
    }

    /** The certificate context that CONNECT tunnels use; without one CONNECT is refused. */
    public void tls(SSLContext context) {
        tls = context;
    }

    public synchronized HttpStandIn start() throws IOException {
        if (server != null) return this;
        server = accept(new ServerSocket(0, 50, InetAddress.getLoopbackAddress()));
        return this;
    }

    /**
     * Also answers on that loopback port, for clients that go to the app's hosts directly (the
     * run's hosts file names loopback for them), as a device's network would route them.
     */
    public void listen(int port) throws IOException {
        accept(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()));
    }

    private ServerSocket accept(ServerSocket socket) {
        Thread t = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket s = socket.accept();
                    Thread c = new Thread(() -> serve(s, null), "standin-conn");
                    c.setDaemon(true);
                    c.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "standin-accept");
        t.setDaemon(true);
        t.start();
        return socket;
    }

    public int port() {
        return server.getLocalPort();
    }

    /** While down, every connection is closed unanswered, as an unreachable server's would be. */
    public void setDown(boolean down) {
        this.down = down;
    }

    /** The requests answered so far, oldest first. */
    public synchronized List<Request> requests() {
        return new ArrayList<>(log);
    }

    public synchronized void clearLog() {
        log.clear();
    }

    private void serve(Socket socket, String tunnelHost) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                String line = readLine(in);
                if (line == null || line.isEmpty()) return;
                // down is checked only once a request line has arrived, so connections that are
                // already open are also dropped at their next request.
                if (down) return;
                String[] parts = line.split(" ");
                Map<String, String> headers = new LinkedHashMap<>();
                for (String h; (h = readLine(in)) != null && !h.isEmpty(); ) {
                    int c = h.indexOf(':');
                    if (c > 0) headers.put(h.substring(0, c).trim().toLowerCase(Locale.ROOT), h.substring(c + 1).trim());
                }
                if (parts[0].equals("CONNECT")) {
                    if (tls == null) {
                        out.write("HTTP/1.1 502 No tunnel\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                        return;
                    }
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                    String host = parts[1].substring(0, parts[1].lastIndexOf(':'));
                    SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(s, host, s.getPort(), true);
                    ssl.setUseClientMode(false);
                    serve(ssl, host);
                    return;
                }
                byte[] body = readBody(in, headers);
                URI uri = URI.create(parts[1]);
                String host = uri.getHost() != null ? uri.getHost() : tunnelHost != null ? tunnelHost : hostOf(headers.get("host"));
                Request req = new Request(parts[0], tunnelHost != null ? "https" : "http", host, uri.getRawPath(), uri.getRawQuery(), headers, body);
                Response res = dispatch(req);
                out.write(res.bytes());
                out.flush();
                if ("close".equalsIgnoreCase(headers.get("connection"))) return;
            }
        } catch (Exception e) {
            // the client went away; nothing to answer
        }
    }

    private Response dispatch(Request req) {
        Handler handler = null;
        int best = -1;
        synchronized (this) {
            log.add(req);
            for (Route r : routes) {
                boolean match = r.method.equals(req.method)
                        && (r.prefix ? req.path.startsWith(r.path) : req.path.equals(r.path));
                if (match && r.path.length() > best) {
                    best = r.path.length();
                    handler = r.handler;
                }
            }
        }
        if (handler == null) return Response.status(404, "no such page: " + req.method + " " + req.path);
        try {
            Response res = handler.handle(req);
            return res != null ? res : Response.status(404, "not found");
        } catch (Exception e) {
            return Response.status(500, String.valueOf(e));
        }
    }

    private static String hostOf(String hostHeader) {
        if (hostHeader == null) return "";
        int c = hostHeader.indexOf(':');
        return c < 0 ? hostHeader : hostHeader.substring(0, c);
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') break;
            if (c != '\r') b.write(c);
        }
        if (c == -1 && b.size() == 0) return null;
        return b.toString(StandardCharsets.ISO_8859_1);
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            // Chunk sizes are hex, so a line "1a" reads 26 bytes, and any extension after ';' is
            // ignored. One line is read after the zero-size chunk, which ends a body that has no
            // trailers.
            for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; ) {
                b.write(in.readNBytes(n));
                readLine(in);
            }
            readLine(in);
        } else if (headers.containsKey("content-length")) {
            b.write(in.readNBytes(Integer.parseInt(headers.get("content-length"))));
        }
        return b.toByteArray();
    }

    /** Decodes a query string or form body into its parameters (the last value of a name wins). */
    public static Map<String, String> params(String query) {
        Map<String, String> p = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) return p;
        for (String pair : query.split("&")) {
            int e = pair.indexOf('=');
            String k = e < 0 ? pair : pair.substring(0, e), v = e < 0 ? "" : pair.substring(e + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return p;
    }
}
