/*
 * Shop backend stand-in (see ShopStandIn): checkout. Addresses (E20, E21), net banks (E22), saved
 * cards (E23), cash on delivery billing (E25), and the payment page (E24): a billing stand-in that
 * charges nothing. It answers unpaid (the fail URL with its code) unless a test's own call sets
 * paying; then the order is placed as cash on delivery places it.
 *
 * An order is kept in shop.orders under its buyer's e-mail, as a JSONObject with the order detail
 * keys (jobs_backend.md E16): _id, osts, pptc, dca (created), un, rcp, phone, strt, area, city,
 * state, pincode, tmrp, salev, disc, shcg, tptc (amounts, int), dms {fwd: []}, and items
 * {"1": {_id, qty, inv, sku, opt, size, mrp, salev, img {dfdt {d}}, tags}}.
 */
package standin.shop;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.http.HttpStandIn;
import standin.http.Request;
import standin.http.Response;

public final class CheckoutRoutes {
    /** Whether the payment page's billing takes the payment. Unpaid unless a test sets it; reset by shop.reset(). */
    public static volatile boolean paying;

    private CheckoutRoutes() {}

    static void register(ShopStandIn shop) {
        shop.onReset(() -> paying = false);

        shop.http.route("GET", "/user/address", r -> {
            JSONObject user = buyer(shop, r, null);
            return user == null ? Response.status(401, "not signed in") : Response.json(list(user, "addresses"));
        });
        shop.http.route("POST", "/services/user/address", r -> {
            JSONObject user = buyer(shop, r, null);
            if (user == null) return Response.status(401, "not signed in");
            JSONObject a = r.json();
            for (String k : new String[] {"address_zip", "user_recepient_name", "address_street", "city_id", "phone_number"})
                if (a.optString(k).trim().isEmpty()) return Response.status(400, "missing " + k);
            if (!shop.data.getJSONObject("pincodes").has(a.getString("address_zip"))) return Response.status(400, "unknown pincode");
            JSONArray all = list(user, "addresses");
            a.put("id", String.valueOf(all.length() + 1));
            if ("1".equals(a.optString("address_default")))
                for (int i = 0; i < all.length(); i++) all.getJSONObject(i).put("address_default", "0");
            all.put(a);
            return Response.json(a);
        });

        shop.http.route("GET", "/pay/netbanks", r -> Response.json(shop.data.getJSONArray("banks")));

        shop.http.route("GET", "/user/saved-cards", r -> {
            JSONObject user = buyer(shop, r, null);
            return Response.json(user == null ? new JSONArray() : list(user, "cards"));
        });

        shop.http.route("POST", "/pay/mbilling", r -> {
            JSONObject pay = r.json();
            JSONObject user = buyer(shop, r, pay);
            if (user == null) return Response.status(401, "not signed in");
            String pincode = pay.getJSONObject("shipping-address").getString("pincode");
            JSONObject where = shop.data.getJSONObject("pincodes").optJSONObject(pincode);
            if (where == null || !where.getBoolean("cod_available")) return Response.status(400, "97");
            String problem = problem(shop, pay, "COD");
            if (problem != null) return Response.status(400, problem);
            return Response.json(place(shop, user, pay, "COD"));
        });

        // The page the app opens in its WebView: its postback posts the payload to the billing.
        shop.http.route("GET", "/pay/android", r -> Response.text(200, "text/html",
                "<html><body><p>Processing your payment...</p>"
                        + "<form id='f' method='post' action='" + ShopStandIn.SITE + "/services/pay/billing'>"
                        + "<input type='hidden' name='payload' id='p'></form><script>function postback(s){"
                        + "document.getElementById('p').value=decodeURIComponent(s.replace(/\\+/g,' '));"
                        + "document.getElementById('f').submit();}</script></body></html>"));
        shop.http.route("POST", "/services/pay/billing", r -> {
            JSONObject pay = new JSONObject(HttpStandIn.params(r.text()).get("payload"));
            JSONObject info = pay.getJSONObject("pay-info");
            JSONObject user = buyer(shop, r, pay);
            String method = info.has("credit-card-info") ? "CC" : info.has("debit-card-info") || info.has("atmd-info") ? "DC"
                    : info.has("nb-info") ? "NB" : info.has("ptmw-info") ? "PTMW" : "PAUM";
            String code = user == null ? "0" : problem(shop, pay, method);
            JSONObject card = info.optJSONObject("credit-card-info");
            if (card == null) card = info.optJSONObject("debit-card-info");
            if (code == null && card != null) code = charge(user, card);
            if (code == null && !paying) code = "1";
            if (code != null) return redirect(info.getString("app-fail-url") + "/" + code);
            place(shop, user, pay, method);
            if (card != null && "Y".equals(card.optString("save-card")) && card.has("card-number") && signedIn(shop, pay) != null)
                save(user, card, info.has("credit-card-info") ? "CC" : "DC");
            return redirect(info.getString("app-success-url"));
        });
    }

    private static Response redirect(String url) {
        return Response.text(302, "text/html", "").header("Location", url);
    }

    /**
     * The buyer's account: the signed-in user (the __auth cookie, or the envelope's cookie), else a
     * guest account by the e-mail the app sends (its user_name cookie or the envelope's __U), else null.
     */
    private static JSONObject buyer(ShopStandIn shop, Request r, JSONObject pay) throws JSONException {
        String email = shop.userOf(r);
        if (email == null && pay != null) email = signedIn(shop, pay);
        if (email == null) email = r.cookies().get("user_name");
        if (email == null && pay != null) email = pay.getJSONObject("cookie").getJSONObject("__U").optString("user_name", null);
        return email == null ? null : shop.users.get(email.trim().toLowerCase());
    }

    /** The e-mail of the session the envelope's __auth names, or null. */
    private static String signedIn(ShopStandIn shop, JSONObject pay) throws JSONException {
        return shop.sessions.get(pay.getJSONObject("cookie").getJSONObject("__auth").optString("authToken"));
    }

    private static JSONArray list(JSONObject user, String key) throws JSONException {
        if (!user.has(key)) user.put(key, new JSONArray());
        return user.getJSONArray(key);
    }

    /**
     * The envelope's fail code, or null: 100 when the bag is empty or a size is sold out, 101 for an
     * unknown coupon, 95 when the order is too small for it, 103 when it does not allow the method.
     */
    private static String problem(ShopStandIn shop, JSONObject pay, String method) throws JSONException {
        JSONArray bag = pay.getJSONArray("bag");
        if (bag.length() == 0) return "100";
        for (int i = 0; i < bag.length(); i++)
            if (size(shop, bag.getJSONObject(i)).getInt("stock") < bag.getJSONObject(i).getInt("quantity")) return "100";
        String code = pay.getJSONObject("order-info").optString("coupon-voucher-code");
        if (code.isEmpty()) return null;
        JSONObject c = coupon(shop, code);
        if (c == null) return "101";
        if (price(shop, pay).has("manual_coupon_errors")) return "95";
        return c.has("pay_methods") && !c.getJSONArray("pay_methods").toString().contains("\"" + method + "\"") ? "103" : null;
    }

    private static JSONObject coupon(ShopStandIn shop, String code) throws JSONException {
        JSONObject coupons = shop.data.optJSONObject("coupons");
        return code.isEmpty() || coupons == null ? null : coupons.optJSONObject(code.trim().toUpperCase());
    }

    /** The bag priced by the cart rules (CartRoutes), with the envelope's coupon: their "order". */
    private static JSONObject price(ShopStandIn shop, JSONObject pay) throws JSONException {
        JSONObject body = new JSONObject().put("order", new JSONObject().put("items", pay.getJSONArray("bag")));
        String code = pay.getJSONObject("order-info").optString("coupon-voucher-code");
        if (!code.isEmpty()) body.put("manual_rules", new JSONArray().put(code));
        return CartRoutes.rules(shop, body, signedIn(shop, pay)).getJSONObject("order");
    }

    private static JSONObject size(ShopStandIn shop, JSONObject line) throws JSONException {
        JSONArray sizes = shop.data.getJSONObject("options").getJSONObject(line.getString("option")).getJSONArray("sizes");
        for (int i = 0; i < sizes.length(); i++)
            if (sizes.getJSONObject(i).getString("sku").equals(line.getString("sku"))) return sizes.getJSONObject(i);
        throw new JSONException("no sku " + line.getString("sku"));
    }

    /** A card's fail code, or null: a new card must pass the Luhn check, a saved one must be the user's. */
    private static String charge(JSONObject user, JSONObject card) throws JSONException {
        JSONObject saved = card.optJSONObject("saved-card-detail");
        // A new card is judged only by the Luhn checksum on its digits. No other card field is
        // read here and nothing is charged.
        if (saved == null) return luhn(card.getString("card-number")) ? null : "1";
        JSONArray cards = list(user, "cards");
        for (int i = 0; i < cards.length(); i++)
            if (cards.getJSONObject(i).getString("tk1").equals(saved.optString("tk1"))) return null;
        return "1";
    }

    private static boolean luhn(String number) {
        if (!number.matches("\\d{12,19}")) return false;
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        return sum % 10 == 0;
    }

    private static void save(JSONObject user, JSONObject card, String mode) throws JSONException {
        String n = card.getString("card-number");
        String type = "1".equals(card.optString("card-type-id")) ? "VISA" : "2".equals(card.optString("card-type-id")) ? "MASTER"
                : "3".equals(card.optString("card-type-id")) ? "MAESTRO" : "AMEX";
        JSONArray cards = list(user, "cards");
        cards.put(new JSONObject().put("l", n.substring(n.length() - 4))
                .put("c", n.substring(0, 6) + "X".repeat(n.length() - 10) + n.substring(n.length() - 4))
                .put("t", type).put("m", mode).put("g", "standin").put("b", type)
                .put("tk1", "tk" + (cards.length() + 1) + "-" + n.hashCode()).put("tk2", "").put("tk3", ""));
    }

    /** Places the order in shop.orders and returns it. */
    private static JSONObject place(ShopStandIn shop, JSONObject user, JSONObject pay, String method) throws JSONException {
        int count = 0;
        for (List<JSONObject> l : shop.orders.values()) count += l.size();
        JSONObject address = pay.getJSONObject("shipping-address"), info = pay.getJSONObject("pay-info"), items = new JSONObject();
        JSONArray bag = pay.getJSONArray("bag");
        JSONObject price = price(shop, pay);
        for (int i = 0; i < bag.length(); i++) {
            JSONObject line = bag.getJSONObject(i);
            JSONObject option = shop.data.getJSONObject("options").getJSONObject(line.getString("option"));
            items.put(String.valueOf(i + 1), new JSONObject().put("_id", String.valueOf(i + 1)).put("qty", line.getInt("quantity"))
                    .put("inv", price.getJSONArray("items").getJSONObject(i).getInt("current_value"))
                    .put("sku", line.getString("sku")).put("opt", line.getString("option"))
                    .put("size", line.getString("size")).put("mrp", option.getInt("mrp")).put("salev", option.getInt("sell_price"))
                    .put("img", new JSONObject().put("dfdt", new JSONObject().put("d", option.getJSONObject("imgs").getInt("d"))))
                    .put("tags", String.join(",", strings(option.getJSONArray("tags")))));
        }
        int mrp = 0, sale = 0, goods = 0;
        for (int i = 0; i < price.getJSONArray("items").length(); i++) {
            JSONObject line = price.getJSONArray("items").getJSONObject(i);
            mrp += line.getInt("mrp");
            goods += line.getInt("current_value");
            sale += line.getInt("current_value") + line.getInt("hidden_discount_amount");
        }
        JSONObject order = new JSONObject().put("_id", String.valueOf(100001 + count)).put("osts", "confirmed").put("pptc", method)
                .put("dca", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).put("un", user.getString("user_name"))
                .put("rcp", address.getString("recepient-name"))
                .put("phone", info.has("cod-info") ? info.getJSONObject("cod-info").getString("phone") : address.getString("phone"))
                .put("strt", address.getString("street")).put("area", address.getString("area")).put("city", address.getString("city-name"))
                .put("state", address.getString("state-name")).put("pincode", address.getString("pincode"))
                .put("tmrp", mrp).put("salev", sale).put("disc", sale - goods)
                .put("shcg", price.getInt("total_ship_charge_amount")).put("tptc", price.getInt("order_payable_amount"))
                .put("dms", new JSONObject().put("fwd", new JSONArray())).put("items", items);
        shop.orders.computeIfAbsent(user.getString("user_name"), k -> new ArrayList<>()).add(order);
        return new JSONObject().put("order_id", order.getString("_id")).put("order_payable_amount", order.getInt("tptc"));
    }

    private static List<String> strings(JSONArray a) throws JSONException {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) l.add(a.getString(i));
        return l;
    }
}
