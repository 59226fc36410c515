/*
 * Shop backend stand-in (see ShopStandIn): the push registration (E26). It keeps each device's
 * registration (GCM id, __ztb, location) by registration id; tests read them with registrations().
 */
package standin.shop;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import standin.http.Response;

public final class PushRoutes {
    private PushRoutes() {}

    private static final Map<String, JSONObject> registrations = new LinkedHashMap<>();

    /** The registrations kept, oldest first: {profile, regid, ztb, lat?, long?}. */
    public static synchronized List<JSONObject> registrations() {
        return new ArrayList<>(registrations.values());
    }

    static void register(ShopStandIn shop) {
        shop.onReset(() -> {
            synchronized (PushRoutes.class) {
                registrations.clear();
            }
        });
        shop.http.route("GET", "/apn/*", r -> {
            String[] p = r.path.split("/"); // /apn/<profile>/register
            if (p.length != 4 || !p[3].equals("register")) return null;
            String regid = r.param("regid");
            if (regid == null || regid.isEmpty()) return Response.status(400, "no registration id");
            JSONObject reg = new JSONObject().put("profile", p[2]).put("regid", regid).put("ztb", r.param("ztb"));
            if (r.param("lat") != null) reg.put("lat", Double.parseDouble(r.param("lat"))).put("long", Double.parseDouble(r.param("long")));
            synchronized (PushRoutes.class) {
                registrations.put(regid, reg);
            }
            return Response.json(new JSONObject().put("status", "registered"));
        });
    }
}
