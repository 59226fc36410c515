/*
 * Shop backend stand-in (see ShopStandIn): orders. My orders (E15, the user basic URL with
 * getMyorders=true), the order detail (E16), the refund check (E17), cancellations and exchanges
 * (E18), the refund bank details (E19), the order tracking page, and the static pages (E31). The
 * orders are those that checkout placed in shop.orders (CheckoutRoutes gives their keys); an edit
 * marks each item it takes back with rettyp "cancelled" or "exchanged", and an order whose items are
 * all cancelled is cancelled.
 */
package standin.shop;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.http.Request;
import standin.http.Response;

final class OrderRoutes {
    private OrderRoutes() {}

    /** The statuses in which an order may still be cancelled or exchanged. */
    static final List<String> EDITABLE = Arrays.asList("pending", "confirmed", "picked", "sorted", "packed", "delivered");

    static void register(ShopStandIn shop) {
        AccountRoutes.myOrders = r -> myOrders(shop, r);
        shop.http.route("GET", "/services/order/detail", r -> {
            JSONObject order = order(shop, r, r.param("oid"));
            return order == null ? Response.status(404, "no such order") : Response.json(order);
        });
        // Prepaid orders are refunded to what paid them; cash on delivery needs a bank account ("ac" when one is on file).
        shop.http.route("GET", "/order/refund-check", r -> {
            JSONObject order = order(shop, r, r.param("oid"));
            if (order == null) return Response.status(404, "no such order");
            if (!"COD".equals(order.getString("pptc"))) return Response.json(new JSONObject().put("prp", "Y"));
            JSONObject bank = shop.users.get(shop.userOf(r)).optJSONObject("bank"), answer = new JSONObject().put("prp", "N");
            if (bank != null) answer.put("ac", "XXXX" + last4(bank.getString("account_number")));
            return Response.json(answer);
        });
        shop.http.route("POST", "/order/edit", r -> edit(shop, r));
        shop.http.route("POST", "/user/bank", r -> {
            JSONObject b = r.json();
            String email = shop.userOf(r);
            JSONObject user = shop.users.get(email != null ? email : b.optString("username"));
            if (user == null) return Response.status(401, "not signed in");
            for (String k : new String[] {"account_name", "account_number", "ifsc_code"})
                if (b.optString(k).trim().isEmpty()) return Response.status(400, "missing " + k);
            JSONArray banks = shop.data.getJSONArray("banks");
            boolean known = false;
            for (int i = 0; i < banks.length(); i++) known |= banks.getJSONObject(i).getInt("id") == b.optInt("bank_id");
            if (!known) return Response.status(400, "unknown bank");
            b.remove("username");
            user.put("bank", b);
            return Response.json(new JSONObject().put("saved", true));
        });
        // The tracking page of https://shop.example/trackr/<oid>/<phone>.
        shop.http.route("GET", "/trackr/*", r -> {
            String[] p = r.path.split("/");
            for (List<JSONObject> orders : shop.orders.values())
                for (JSONObject o : orders)
                    if (p.length == 4 && o.getString("_id").equals(p[2]) && o.getString("phone").equals(p[3]))
                        return page("Order " + p[2], "<p>Status: " + o.getString("osts") + "</p>");
            return Response.status(404, "no such order");
        });
        shop.http.route("GET", "/static/terms.html", r -> page("Terms and conditions",
                "<p>Orders are confirmed once placed and may be cancelled before delivery, or returned within 15 days of it.</p>"
                        + "<p>See our <a href='" + ShopStandIn.SITE + "/static/privacy.html'>privacy policy</a>, or "
                        + "<a href='" + ShopStandIn.SITE + "/new-arrivals'>shop new arrivals</a>.</p>"));
        shop.http.route("GET", "/static/privacy.html", r -> page("Privacy policy",
                "<p>We keep your name, e-mail, addresses and orders to deliver what you buy, and share them with no one else.</p>"
                        + "<p>See our <a href='" + ShopStandIn.SITE + "/static/terms.html'>terms and conditions</a>, or "
                        + "<a href='http://store.example/--ZW101'>today's pick</a>.</p>"));
    }

    private static Response page(String title, String body) {
        return Response.text(200, "text/html", "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>");
    }

    private static String last4(String s) {
        return s.substring(Math.max(0, s.length() - 4));
    }

    /** The signed-in user's orders, newest first, keyed by order id (E15), on AccountRoutes' user basic path. */
    private static Response myOrders(ShopStandIn shop, Request r) throws JSONException {
        String email = shop.userOf(r);
        if (email == null) return Response.status(401, "not signed in");
        List<JSONObject> orders = shop.orders.getOrDefault(email, List.of());
        JSONObject out = new JSONObject();
        for (int i = orders.size() - 1; i >= 0; i--) {
            JSONObject o = orders.get(i), items = o.getJSONObject("items");
            JSONArray products = new JSONArray();
            for (Iterator<String> k = items.keys(); k.hasNext(); ) {
                JSONObject item = items.getJSONObject(k.next());
                products.put(new JSONObject().put("product_option_code", item.getString("opt"))
                        .put("d", item.getJSONObject("img").getJSONObject("dfdt").getString("d")));
            }
            out.put(o.getString("_id"), new JSONObject().put("order_status", o.getString("osts"))
                    .put("shipping_address", o.getString("rcp") + ", " + o.getString("strt") + ", " + o.getString("area") + ", "
                            + o.getString("city") + ", " + o.getString("state") + " " + o.optString("pincode"))
                    .put("order_total_value", o.getInt("tptc")).put("order_record_created", o.getString("dca"))
                    .put("products_details", products));
        }
        return Response.json(out);
    }

    /** The signed-in user's order of that id, or null. */
    private static JSONObject order(ShopStandIn shop, Request r, String oid) throws JSONException {
        String email = shop.userOf(r);
        if (email == null) return null;
        for (JSONObject o : shop.orders.getOrDefault(email, List.of()))
            if (o.getString("_id").equals(oid)) return o;
        return null;
    }

    /**
     * Applies an edit (E18) whole or not at all: each item named is one not yet taken back, with a
     * reason; an exchange names a size of the item's option that is in stock.
     */
    private static Response edit(ShopStandIn shop, Request r) throws JSONException {
        JSONObject e = r.json();
        JSONObject order = order(shop, r, e.optString("oid"));
        if (order == null) return Response.status(404, "no such order");
        if (!"edit_order".equals(e.optString("action")) || !EDITABLE.contains(order.getString("osts")))
            return Response.status(400, "the order can no longer be changed");
        JSONObject items = order.getJSONObject("items");
        JSONArray cancels = e.optJSONArray("cancel_items"), exchanges = e.optJSONArray("exchange_items");
        cancels = cancels == null ? new JSONArray() : cancels;
        exchanges = exchanges == null ? new JSONArray() : exchanges;
        if (cancels.length() + exchanges.length() == 0) return Response.status(400, "nothing to change");
        JSONArray all = new JSONArray();
        for (int i = 0; i < cancels.length(); i++) all.put(cancels.getJSONObject(i));
        for (int i = 0; i < exchanges.length(); i++) all.put(exchanges.getJSONObject(i));
        for (int i = 0; i < all.length(); i++) {
            JSONObject change = all.getJSONObject(i), item = item(items, change.optString("id"));
            if (item == null || item.has("rettyp") || item.getInt("inv") <= 0) return Response.status(400, "item " + change.optString("id") + " cannot be changed");
            if (change.optString("retrs").trim().isEmpty()) return Response.status(400, "a reason is needed");
            if (i >= cancels.length() && !inStock(shop, item.getString("opt"), change.optString("sku")))
                return Response.status(400, "size " + change.optString("sku") + " is not available");
        }
        for (int i = 0; i < all.length(); i++) {
            JSONObject change = all.getJSONObject(i), item = item(items, change.getString("id"));
            item.put("rettyp", i < cancels.length() ? "cancelled" : "exchanged").put("retrs", change.getString("retrs"));
            if (i >= cancels.length()) item.put("exsize", change.getString("sku"));
        }
        boolean allCancelled = true;
        for (Iterator<String> k = items.keys(); k.hasNext(); ) {
            JSONObject item = items.getJSONObject(k.next());
            if (item.getInt("qty") > 0 && !"cancelled".equals(item.optString("rettyp"))) allCancelled = false;
        }
        if (allCancelled) order.put("osts", "cancelled");
        return Response.json(new JSONObject().put("oid", order.getString("_id")).put("osts", order.getString("osts")));
    }

    private static JSONObject item(JSONObject items, String id) throws JSONException {
        for (Iterator<String> k = items.keys(); k.hasNext(); ) {
            JSONObject item = items.getJSONObject(k.next());
            if (item.getString("_id").equals(id)) return item;
        }
        return null;
    }

    private static boolean inStock(ShopStandIn shop, String option, String size) throws JSONException {
        JSONArray sizes = shop.data.getJSONObject("options").getJSONObject(option).getJSONArray("sizes");
        for (int i = 0; i < sizes.length(); i++)
            if (sizes.getJSONObject(i).getString("size").equals(size)) return sizes.getJSONObject(i).getInt("stock") > 0;
        return false;
    }
}
