/*
 * Stand-in for the shop's backend (config, catalogue, cart rules, users, orders, wishlist, payment
 * page, push registration): a small working server on loopback, reached as the app's HTTP proxy
 * (see standin.http.HttpStandIn). It answers the app's host names by path and does the work on its
 * catalogue data file (catalogue.json beside it) and on what it is sent. Each area's endpoints are
 * in its own *Routes class; the state they share is kept here.
 */
package standin.shop;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.http.HttpStandIn;
import standin.http.Request;
import standin.http.Tls;

public class ShopStandIn {
    /** The app's development host (Services.APP_MODE DEVELOPMENT), where the config points. */
    public static final String SITE = "http://v4.shop.example";
    /** The fixed https host of the code (forgot password, order tracking, the production config). */
    public static final String SECURE_HOST = "shop.example";
    public static final String CDN = "http://cdn.shop.example";

    private static ShopStandIn instance;

    public final HttpStandIn http = new HttpStandIn();
    /** The catalogue data file: menu, tags, options, pincodes, banks. */
    public final JSONObject data;

    // State the areas share; reset() empties it.
    /** Users by e-mail: {user_name, user_password, user_first_name, user_last_name, elite}. */
    public final Map<String, JSONObject> users = new LinkedHashMap<>();
    /** Signed-in sessions: authToken to e-mail. */
    public final Map<String, String> sessions = new LinkedHashMap<>();
    /** Orders by e-mail, oldest first. */
    public final Map<String, List<JSONObject>> orders = new LinkedHashMap<>();

    private ShopStandIn() throws IOException, JSONException {
        data = new JSONObject(resource("catalogue.json"));
        StartRoutes.register(this);
        CatalogueRoutes.register(this);
        SearchRoutes.register(this);
        DetailRoutes.register(this);
        CartRoutes.register(this);
        AccountRoutes.register(this);
        CheckoutRoutes.register(this);
        OrderRoutes.register(this);
        WishlistRoutes.register(this);
        PushRoutes.register(this);
    }

    /** The one stand-in of this JVM, started on first use. */
    public static synchronized ShopStandIn get() {
        try {
            if (instance == null) {
                instance = new ShopStandIn();
                instance.http.tls(Tls.serverFor(SECURE_HOST));
                instance.http.start();
                try {
                    // The run's hosts file (stubs/servers/hosts) names loopback for the app's hosts.
                    instance.http.listen(80);
                } catch (IOException e) {
                    // Another run holds the port: clients that take no proxy find no server.
                }
            }
            return instance;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Forgets what earlier runs did: users, sessions, orders, the request log, and the areas' state. */
    public synchronized void reset() {
        users.clear();
        sessions.clear();
        orders.clear();
        http.clearLog();
        http.setDown(false);
        for (Runnable r : resets) r.run();
    }

    private final List<Runnable> resets = new ArrayList<>();

    /** An area registers how its own state is emptied. */
    public void onReset(Runnable r) {
        resets.add(r);
    }

    /** Adds a user who can sign in; elite users get the elite discount. */
    public synchronized JSONObject addUser(String email, String password, String first, String last, boolean elite) throws JSONException {
        JSONObject user = new JSONObject().put("user_name", email).put("user_password", password)
                .put("user_first_name", first).put("user_last_name", last).put("elite", elite);
        users.put(email, user);
        return user;
    }

    /** Opens a session for a known user: the sign-in answer (E12) that the app keeps as its __auth cookie. */
    public JSONObject signIn(String email) throws JSONException {
        return AccountRoutes.signIn(this, users.get(email));
    }

    /** The e-mail of the user the request is signed in as (the __auth cookie or a body's cookie), or null. */
    public String userOf(Request r) {
        try {
            String auth = r.cookies().get("__auth");
            if (auth != null && !auth.isEmpty()) {
                String token = new JSONObject(URLDecoder.decode(auth, StandardCharsets.UTF_8)).optString("authToken");
                if (sessions.containsKey(token)) return sessions.get(token);
            }
            if (r.body.length > 0 && r.text().trim().startsWith("{")) {
                JSONObject cookie = r.json().optJSONObject("cookie");
                if (cookie != null && cookie.optJSONObject("__auth") != null) {
                    String token = cookie.getJSONObject("__auth").optString("authToken");
                    if (sessions.containsKey(token)) return sessions.get(token);
                }
            }
        } catch (JSONException | IllegalArgumentException e) {
            return null;
        }
        return null;
    }

    /** The home config (jobs_backend.md §2.2): every URL on the app's own hosts. */
    public JSONObject config() throws JSONException {
        JSONObject c = new JSONObject();
        c.put("abt", "a");
        c.put("profile", "android");
        c.put("shipLimit", 1000);
        c.put("shippingCharge", 50);
        c.put("shipCharge", 50);
        c.put("minOrder", 300);
        c.put("eliteDiscount", 10);
        c.put("payMethods", new JSONObject().put("PAYTW", new JSONObject()
                .put("offer", "5% back on wallet payments").put("offer-desc", "Paid through the wallet")));
        c.put("cdns", new JSONObject().put("catalog", new JSONArray().put(CDN)));
        c.put("prefixes", new JSONObject().put("option", "opt").put("sizechart", "sizechart/"));
        c.put("menu", data.getJSONArray("menu"));
        c.put("endpoints", new JSONObject().put("site", SITE));
        c.put("urls", new JSONObject()
                .put("catalog", new JSONObject().put("tag", SITE + "/catalog/tag").put("option", SITE + "/catalog/option"))
                .put("data", new JSONObject()
                        .put("option", new JSONObject().put("common", SITE + "/data/option/{{OPTION}}/common"))
                        .put("tag", new JSONObject().put("common", SITE + "/data/tag/{{TAG}}/common"))
                        .put("sizechart", SITE + "/data/sizechart/{{SIZECHART}}.html"))
                .put("order", new JSONObject()
                        .put("inventory", url(SITE + "/order/inventory"))
                        .put("rules", url(SITE + "/order/rules"))
                        .put("optionDetails", url(SITE + "/order/option-details"))
                        .put("refundCheck", url(SITE + "/order/refund-check"))
                        .put("editOrder", url(SITE + "/order/edit")))
                .put("user", new JSONObject()
                        .put("login", url(SITE + "/user/login"))
                        .put("signup", url(SITE + "/user/signup"))
                        .put("basic", url(SITE + "/user/basic"))
                        .put("address", url(SITE + "/user/address"))
                        .put("savedCard", url(SITE + "/user/saved-cards"))
                        .put("bank", url(SITE + "/user/bank"))
                        .put("wishlist", url(SITE + "/user/wishlist")))
                .put("analytics", new JSONObject().put("metrics", url(SITE + "/analytics/metrics")))
                .put("static", new JSONObject().put("terms", SITE + "/static/terms.html").put("privacy", SITE + "/static/privacy.html"))
                .put("pay", new JSONObject()
                        .put("netBanks", url(SITE + "/pay/netbanks"))
                        .put("mbilling", url(SITE + "/pay/mbilling"))
                        .put("android", url(SITE + "/pay/android"))));
        c.put("services", new JSONObject()
                .put("dms", new JSONObject().put("pincode", url("/services/dms/pincode/")))
                .put("user", new JSONObject().put("address", url("/services/user/address")).put("password", url("/services/user/password")))
                .put("order", new JSONObject().put("order", url("/services/order/detail"))
                        .put("success", url("/services/order/success")).put("fail", url("/services/order/fail")))
                .put("option", new JSONObject().put("reco", url("/services/option/reco/")))
                .put("search", url("/services/search"))
                .put("pay", new JSONObject().put("billing", url("/services/pay/billing")).put("pay", url("/services/pay/pay")))
                .put("apn", new JSONObject().put("register", SITE + "/apn/{{PROFILE}}/register"))
                .put("trace", new JSONObject().put("log", SITE + "/trace")));
        return c;
    }

    private static JSONObject url(String u) throws JSONException {
        return new JSONObject().put("url", u);
    }

    static String resource(String name) throws IOException {
        try (InputStream in = ShopStandIn.class.getResourceAsStream(name)) {
            if (in == null) throw new IOException("missing " + name);
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            in.transferTo(b);
            return b.toString(StandardCharsets.UTF_8);
        }
    }
}
