/* Stand-in network (see HttpStandIn): one answer of the stand-in servers. */
package standin.http;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class Response {
    public final int status;
    public final String contentType;
    public final byte[] body;
    private final List<String> headers = new ArrayList<>();

    public Response(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    /** A JSONObject, JSONArray or any value whose toString is the JSON text. */
    public static Response json(Object json) {
        return new Response(200, "application/json", String.valueOf(json).getBytes(StandardCharsets.UTF_8));
    }

    public static Response text(int status, String contentType, String body) {
        return new Response(status, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    public static Response status(int status, String message) {
        return text(status, "text/plain", message);
    }

    public Response header(String name, String value) {
        headers.add(name + ": " + value);
        return this;
    }

    byte[] bytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Every status below 400 gets the reason phrase OK and every other status gets Error, so
        // 302 says OK and 404 says Error, where HTTP servers usually send each code's own phrase.
        StringBuilder h = new StringBuilder("HTTP/1.1 ").append(status).append(status < 400 ? " OK" : " Error").append("\r\n");
        h.append("Content-Type: ").append(contentType).append("\r\n");
        h.append("Content-Length: ").append(body.length).append("\r\n");
        for (String x : headers) h.append(x).append("\r\n");
        h.append("\r\n");
        out.writeBytes(h.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.writeBytes(body);
        return out.toByteArray();
    }
}
