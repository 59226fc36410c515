/*
 * Shop backend stand-in (see ShopStandIn): the cart rules (E11), which price the items sent from the
 * catalogue data file (selling price, the elite discount, coupons, shipping under the config's
 * shipLimit) and say which payment methods the order allows (net banking through the banks of an
 * item's bank offer, its nb_banks, only), and the option details (E5), which
 * report each option's stock by size.
 */
package standin.shop;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.http.Request;
import standin.http.Response;

final class CartRoutes {
    private CartRoutes() {}

    static final String[] PAY_METHODS = {"CC", "DC", "NB", "COD", "PTMW", "PAUM"};

    static void register(ShopStandIn shop) {
        shop.http.route("PUT", "/order/rules", r -> Response.json(rules(shop, r.json(), shop.userOf(r))));
        shop.http.route("GET", "/order/option-details", r -> Response.json(optionDetails(shop, r)));
    }

    /**
     * E11: the order priced line by line, with its discounts, shipping, recommendations and payment
     * methods, for the signed-in user's e-mail (or null). The payment's billing prices its bag so too.
     */
    static JSONObject rules(ShopStandIn shop, JSONObject body, String email) throws JSONException {
        JSONObject config = shop.config(), options = shop.data.getJSONObject("options");
        JSONArray sent = body.getJSONObject("order").getJSONArray("items"), reco = new JSONArray();
        List<JSONObject> lines = new ArrayList<>();
        JSONArray banks = null;
        // Each sent item counts once at its selling price, because no quantity field is read, so a
        // line with a quantity of 2 is priced as one piece.
        for (int i = 0; i < sent.length(); i++) {
            JSONObject item = sent.getJSONObject(i), o = options.optJSONObject(item.optString("option"));
            JSONObject size = o == null ? null : sizeOf(o, item.optString("sku"));
            if (size == null) continue; // not a line of the catalogue
            if (o.has("nb_banks")) banks = o.getJSONArray("nb_banks");
            int mrp = o.getInt("mrp"), sell = o.getInt("sell_price");
            lines.add(new JSONObject().put("sku", size.getString("sku")).put("option", item.getString("option"))
                    .put("size", size.getString("size")).put("title", o.getString("name"))
                    .put("thumb", ShopStandIn.CDN + "/opt/" + item.getString("option") + "/" + o.getJSONObject("imgs").getInt("d") + "_t.jpg")
                    .put("mrp", mrp).put("current_value", sell).put("discount_amount", mrp - sell)
                    .put("hidden_discount_amount", 0).put("is_free", false).put("total_ship_charge_amount", 0));
            if (size.getInt("stock") <= 0)
                reco.put(new JSONObject().put("soldout_" + size.getString("sku"), new JSONObject()
                        .put("reco_message", "Size " + size.getString("size") + " of " + o.getString("name") + " is sold out: pick another size")
                        .put("goto", new JSONObject().put("where", "option").put("loc", item.getString("option")))));
        }
        JSONObject order = new JSONObject();
        JSONArray discountRules = new JSONArray();
        if (email != null && shop.users.containsKey(email) && shop.users.get(email).optBoolean("elite")) {
            int percent = config.getInt("eliteDiscount"), amount = goods(lines) * percent / 100;
            spread(lines, amount);
            discountRules.put(new JSONObject().put("discount_percent", percent).put("rule_id", "elite").put("discount_amount", amount));
        }
        JSONArray methods = new JSONArray(PAY_METHODS), codes = body.optJSONArray("manual_rules");
        JSONObject coupons = shop.data.getJSONObject("coupons"), errors = new JSONObject();
        JSONArray applied = new JSONArray();
        int couponAmount = 0;
        for (int i = 0; codes != null && i < codes.length(); i++) {
            String code = codes.getString(i).trim().toUpperCase();
            JSONObject c = coupons.optJSONObject(code);
            int goods = goods(lines);
            if (c == null) {
                errors.put(codes.getString(i), new JSONObject().put("error_msg", "Invalid coupon code " + codes.getString(i)));
            } else if (goods < c.getInt("min")) {
                errors.put(codes.getString(i), new JSONObject().put("error_msg", "Add items worth Rs. " + (c.getInt("min") - goods) + " more to use " + code));
            } else {
                int amount = c.has("flat") ? Math.min(c.getInt("flat"), goods) : goods * c.getInt("percent") / 100;
                spread(lines, amount);
                couponAmount += amount;
                applied.put(code);
                if (c.has("pay_methods")) methods = c.getJSONArray("pay_methods");
            }
        }
        int goods = goods(lines), limit = config.getInt("shipLimit");
        int ship = !lines.isEmpty() && goods < limit ? config.getInt("shippingCharge") : 0;
        if (ship > 0) {
            lines.get(lines.size() - 1).put("total_ship_charge_amount", ship);
            reco.put(new JSONObject().put("shipping", new JSONObject()
                    .put("reco_message", "Add items worth <b>Rs. " + (limit - goods) + "</b> more for FREE shipping")
                    .put("goto", new JSONObject().put("where", "tag").put("loc", options.getJSONObject(lines.get(0).getString("option")).getString("default_tag")))));
        }
        int discount = 0;
        for (JSONObject l : lines) discount += l.getInt("discount_amount");
        boolean cod = methods.toString().contains("\"COD\"");
        order.put("order_payable_amount", goods + ship).put("items", new JSONArray(lines)).put("reco", reco)
                .put("total_ship_charge_amount", ship).put("total_discount_amount", discount)
                .put("discount_rules", discountRules).put("cod_allowed", cod).put("pay_methods_allowed", methods);
        if (errors.length() > 0) order.put("manual_coupon_errors", errors);
        if (banks != null) order.put("nb_banks_allowed", banks);
        if (applied.length() > 0) order.put("manual_coupons_applied", applied).put("manual_discount_amount", couponAmount);
        JSONArray codReco = new JSONArray().put(new JSONObject().put("cod", new JSONObject().put("reco_message", cod
                ? "Pay Rs. " + (goods + ship) + " in cash when the order is delivered"
                : "Cash on delivery is not available with coupon " + applied.optString(0))));
        JSONArray ccReco = new JSONArray();
        if (couponAmount > 0)
            ccReco.put(new JSONObject().put("coupon", new JSONObject().put("reco_message", "Coupon " + applied.getString(0) + " saves you Rs. " + couponAmount)));
        return new JSONObject().put("order", order).put("payment_method_details", new JSONObject()
                .put("COD", new JSONObject().put("reco", codReco)).put("CC", new JSONObject().put("reco", ccReco)));
    }

    /** E5: each asked option's name, stock by size and image. */
    static JSONObject optionDetails(ShopStandIn shop, Request r) throws JSONException {
        JSONObject out = new JSONObject(), options = shop.data.getJSONObject("options");
        String abt = r.cookies().getOrDefault("abt", shop.config().getString("abt"));
        for (String id : r.params().getOrDefault("option", "").split(",")) {
            JSONObject o = options.optJSONObject(id), sizing = new JSONObject();
            if (o == null) continue;
            JSONArray sizes = o.getJSONArray("sizes");
            for (int s = 0; s < sizes.length(); s++)
                sizing.put(sizes.getJSONObject(s).getString("size"), new JSONObject()
                        .put("avl", sizes.getJSONObject(s).getInt("stock") > 0).put("sku", sizes.getJSONObject(s).getString("sku")));
            out.put(id, new JSONObject().put("name", o.getString("name")).put("sizing_info", sizing)
                    .put("prf", new JSONObject().put(abt, new JSONObject().put("i", new JSONObject().put("c", o.getJSONObject("imgs").getInt("c"))))));
        }
        return out;
    }

    private static JSONObject sizeOf(JSONObject o, String sku) throws JSONException {
        JSONArray sizes = o.getJSONArray("sizes");
        for (int i = 0; i < sizes.length(); i++)
            if (sizes.getJSONObject(i).getString("sku").equals(sku)) return sizes.getJSONObject(i);
        return null;
    }

    private static int goods(List<JSONObject> lines) throws JSONException {
        int sum = 0;
        for (JSONObject l : lines) sum += l.getInt("current_value");
        return sum;
    }

    /** Takes a discount off the lines in proportion to their value, as a hidden discount of each. */
    private static void spread(List<JSONObject> lines, int amount) throws JSONException {
        int goods = goods(lines), left = amount;
        for (int i = 0; i < lines.size() && goods > 0; i++) {
            JSONObject l = lines.get(i);
            int share = i == lines.size() - 1 ? left : amount * l.getInt("current_value") / goods;
            left -= share;
            l.put("current_value", l.getInt("current_value") - share)
                    .put("hidden_discount_amount", l.getInt("hidden_discount_amount") + share)
                    .put("discount_amount", l.getInt("discount_amount") + share);
        }
    }
}
