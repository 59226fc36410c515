/* Stand-in network (see HttpStandIn): one request as the stand-in servers received it. */
package standin.http;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one received request. The path falls back to "/", the query stays raw and params() decodes
 * it afresh on each call, and text() reads the body as UTF-8 whatever the headers say.
 */
public class Request {
    public final String method, scheme, host, path, query;
    public final Map<String, String> headers;
    public final byte[] body;

    Request(String method, String scheme, String host, String path, String query, Map<String, String> headers, byte[] body) {
        this.method = method;
        this.scheme = scheme;
        this.host = host;
        this.path = path == null ? "/" : path;
        this.query = query;
        this.headers = headers;
        this.body = body;
    }

    /** The decoded query parameters. */
    public Map<String, String> params() {
        return HttpStandIn.params(query);
    }

    public String param(String name) {
        return params().get(name);
    }

    public String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    public JSONObject json() throws JSONException {
        return new JSONObject(text());
    }

    public JSONArray jsonArray() throws JSONException {
        return new JSONArray(text());
    }

    /** The cookies the client sent, by name, still URL-encoded as sent. */
    public Map<String, String> cookies() {
        Map<String, String> c = new LinkedHashMap<>();
        String h = headers.get("cookie");
        if (h == null) return c;
        for (String pair : h.split(";")) {
            int e = pair.indexOf('=');
            if (e > 0) c.put(pair.substring(0, e).trim(), pair.substring(e + 1).trim());
        }
        return c;
    }

    /** The path's last segment, e.g. the pincode of /dms/pincode/110001. */
    public String lastSegment() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    @Override
    public String toString() {
        return method + " " + scheme + "://" + host + path + (query == null ? "" : "?" + query);
    }
}
