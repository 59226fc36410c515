/*
 * Stand-in for the cyveria referral service that the SDK in com.cyveria talks to (the real one
 * can't be had): a small working server on loopback (com.sun.net.httpserver, an ephemeral port).
 * Its gateway knows the app's key and hands out the token that the other requests carry; it
 * assigns user keys, keeps each user's details and referrer, serves the app's word-of-mouth
 * campaign with its networks, share link and image (a small plain PNG it makes), and records the
 * social actions, impressions, conversions and stats it is sent. The SDK finds it through
 * AppUtils.baseUrl, gatewayHost and the image URLs, which the start and the tests set.
 */
package standin.cyveria;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One synchronized answer method serves every path. /gw/RI/ plus the app key hands out a token in
 * the AuthToken header, and /img/ always returns the same 64 by 32 PNG. Every other request needs
 * a handed-out token and the app key in its JSON body, or it gets 401. getuser creates or finds
 * the user. The other requests need a known userkey and are then kept in recorded for tests to
 * read.
 */
public final class CyveriaStandIn {
    /** The app's key, as src/main/assets/cyveria.properties gives it. */
    public static final String APP_KEY = "zv-4f7c2a91e3";
    static final String CAMPAIGN_ID = "wom-1";

    private final HttpServer server;
    private final String host;
    private final Set<String> tokens = new HashSet<>();
    /** Users by user key; the key "code" is their referral code, "referrer" the referrer's key. */
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, List<JSONObject>> recorded = new HashMap<>();

    private CyveriaStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        host = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            try {
                answer(exchange);
            } catch (Exception e) {
                send(exchange, 500, e.toString());
            }
        });
        server.start();
    }

    public static CyveriaStandIn start() throws IOException {
        return new CyveriaStandIn();
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return host + "/api";
    }

    public String gatewayHost() {
        return host + "/gw";
    }

    public String imageBaseUrl() {
        return host + "/img/";
    }

    /** The bodies sent to that request ("recordsocialactions", ...), oldest first. */
    public synchronized List<JSONObject> recorded(String request) {
        return new ArrayList<>(recorded.getOrDefault(request, new ArrayList<>()));
    }

    public synchronized JSONObject user(String userKey) {
        return users.get(userKey);
    }

    /** A user registered elsewhere; returns the referral code of their link. */
    public synchronized String addUser(String name) throws JSONException {
        return register(new JSONObject().put("AppUserName", name)).getString("code");
    }

    private JSONObject register(JSONObject details) throws JSONException {
        String userKey = UUID.randomUUID().toString().replace("-", "");
        details.put("userkey", userKey).put("code", userKey.substring(0, 8));
        users.put(userKey, details);
        return details;
    }

    private synchronized void answer(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/gw/RI/")) {
            boolean known = path.substring(7).equals(APP_KEY);
            if (known) {
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                exchange.getResponseHeaders().add("AuthToken", token);
            }
            send(exchange, 200, String.valueOf(known));
            return;
        }
        if (path.startsWith("/img/")) {
            BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 64; x++) for (int y = 0; y < 32; y++) image.setRGB(x, y, 0xE8743B);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
            return;
        }
        JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if (!tokens.contains(exchange.getRequestHeaders().getFirst("AuthToken")) || !APP_KEY.equals(body.optString("apikey"))) {
            send(exchange, 401, "{\"success\":\"false\"}");
            return;
        }
        // The request name is the last path segment, so whatever comes before it is ignored. An
        // unknown name gets an empty 404, but only after the token and user checks pass.
        String request = path.substring(path.lastIndexOf('/') + 1);
        if (request.equals("getuser")) {
            send(exchange, 200, getUser(body).toString());
            return;
        }
        JSONObject user = users.get(body.optString("userkey"));
        if (user == null) {
            send(exchange, 200, "{\"success\":\"false\"}");
            return;
        }
        JSONObject reply = new JSONObject().put("success", "true");
        switch (request) {
            case "getcampaign":
                // The app sends the campaign list it holds; an unchanged list gets no campaign data.
                JSONArray current = new JSONArray().put(new JSONObject().put("campaignid", CAMPAIGN_ID).put("campaigntype", "Word_of_Mouth"));
                // The lists are compared as serialized JSON, so any extra entry or field in the
                // app's list counts as a change and the full campaign is sent.
                boolean unchanged = current.toString().equals(String.valueOf(body.optJSONArray("currentcampaigns")));
                reply = new JSONObject().put("currentcampaigns", current).put("whitelabel", "False")
                        .put("campaigndata", unchanged ? JSONObject.NULL : new JSONArray().put(campaign()));
                break;
            case "updateappuserinfo":
                for (String key : new String[] { "EmailId", "ProfileImage", "UserIdInstore", "city", "state", "country" }) user.put(key, body.opt(key));
                user.put("AppUserName", decode(body.optString("AppUserName", null)));
                break;
            case "updateuserlocationinfo":
                for (String key : new String[] { "address", "city", "state", "country", "street" }) user.put(key, body.opt(key));
                break;
            case "recordsocialactions":
                body.put("shareMessage", decode(body.optString("shareMessage", null)));
                break;
            case "recordimpressionsclicks":
                // statsid is one more than the impressions already recorded, so the third such
                // request gets "3".
                reply.put("statsid", String.valueOf(recorded("recordimpressionsclicks").size() + 1));
                break;
            case "saveconversionevent":
            case "recordappuserstats":
                break;
            default:
                send(exchange, 404, "");
                return;
        }
        recorded.computeIfAbsent(request, k -> new ArrayList<>()).add(body);
        send(exchange, 200, reply.toString());
    }

    /**
     * Registers the install (the same temporary key gets the same user again) and tells it who
     * referred it: the install referrer is the referral code of the link the friend followed.
     */
    private JSONObject getUser(JSONObject body) throws JSONException {
        JSONObject user = null;
        // A returning install is found by tempkey, the userkey it sent first. If several users
        // match, the last in insertion order wins.
        for (JSONObject known : users.values()) if (body.optString("userkey").equals(known.optString("tempkey"))) user = known;
        boolean existing = user != null;
        if (user == null) user = register(new JSONObject(body.toString()).put("tempkey", body.optString("userkey")));
        JSONObject referrer = null;
        // The user itself is skipped, so a link carrying the user's own code gives hasReferrer
        // False.
        for (JSONObject known : users.values()) if (known != user && known.getString("code").equals(body.optString("ReferrerKey"))) referrer = known;
        JSONObject reply = new JSONObject().put("userkey", user.getString("userkey")).put("customurl", user.getString("code"))
                .put("hasReferrer", referrer == null ? "False" : "True").put("ReferrerCode", referrer == null ? JSONObject.NULL : referrer.getString("code"));
        if (referrer != null) {
            user.put("referrer", referrer.getString("userkey"));
            String name = referrer.optString("AppUserName", "a friend");
            reply.put("ProfileImage", "null").put("ReferrerName", encode(name)).put("UserMessage", encode(name + " thinks you will like this shop."))
                    .put("RewardType", "1").put("FriendReward", "0").put("FriendRewardUnit", "").put("FriendIncentiveDesc", "")
                    .put("FriendRewardEvent", "None").put("WelcomeMessage", "null").put("OfferTitleColor", "#202020")
                    .put("OfferDescriptionColor", "#404040").put("CampaignBGColor", "#FFFFFF").put("isExistingUser", String.valueOf(existing));
        }
        return reply;
    }

    private JSONObject campaign() throws JSONException {
        JSONArray actions = new JSONArray();
        String[][] networks = { { "Facebook", "fb" }, { "WhatsApp", "wa" }, { "Twitter", "tw" }, { "GMail", "gm" } };
        for (String[] network : networks) {
            actions.put(new JSONObject().put("Network", network[0]).put("ActionId", CAMPAIGN_ID + "-" + network[1]).put("ShareUrl", host + "/r")
                    .put("ShareMessage", encode("Get 10% off your first order: SHARE_URL")).put("ShareTitle", encode("A gift for you")));
        }
        return new JSONObject().put("CampaignId", CAMPAIGN_ID).put("Shortcode", "WOM10").put("ShareUrl", host + "/r")
                .put("OfferTitle", encode("Give 10%, get 10%")).put("OfferDescription", encode("Friends who join through your link get 10% off."))
                .put("OfferTitleColor", "#202020").put("OfferDescriptionColor", "#404040").put("CampaignBGColor", "#FFFFFF")
                .put("CampaignImageUrl", CAMPAIGN_ID + ".png").put("CampaignBGImageUrl", "No-Image.png").put("isCustomTemplete", false)
                .put("showCustomLink", true).put("SocialActions", actions);
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    private static String decode(String text) {
        return text == null ? null : URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // An empty body is announced with length -1, which HttpServer takes as no body at all.
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
