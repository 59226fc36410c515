/*
 * Shop backend stand-in (see ShopStandIn): the wishlist (E28) of each signed-in user. GET lists the
 * user's items, each as it was posted with the option's name from the catalogue data file; POST adds
 * one size of an option of the catalogue (a size already there is replaced). Signed out, both answer
 * 401 with a text body.
 */
package standin.shop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.http.Response;

final class WishlistRoutes {
    private WishlistRoutes() {}

    static final String[] FIELDS = {"option", "sku", "tag", "mrp", "sell_price", "was_avl"};

    static void register(ShopStandIn shop) {
        Map<String, List<JSONObject>> wishlists = new HashMap<>();
        shop.onReset(() -> {
            synchronized (wishlists) {
                wishlists.clear();
            }
        });
        shop.http.route("GET", "/user/wishlist", r -> {
            String email = shop.userOf(r);
            if (email == null) return Response.status(401, "not signed in");
            JSONArray out = new JSONArray();
            synchronized (wishlists) {
                for (JSONObject item : wishlists.getOrDefault(email, new ArrayList<>())) {
                    JSONObject o = shop.data.getJSONObject("options").getJSONObject(item.getString("option"));
                    out.put(new JSONObject(item.toString()).put("name", o.getString("name")));
                }
            }
            return Response.json(out);
        });
        shop.http.route("POST", "/user/wishlist", r -> {
            String email = shop.userOf(r);
            if (email == null) return Response.status(401, "not signed in");
            JSONObject body = r.json(), item = new JSONObject();
            JSONObject o = shop.data.getJSONObject("options").optJSONObject(body.optString("option"));
            if (o == null || !hasSku(o.getJSONArray("sizes"), body.optString("sku")))
                return Response.status(400, "no such option or size");
            for (String f : FIELDS) {
                if (!body.has(f)) return Response.status(400, "missing " + f);
                item.put(f, body.get(f));
            }
            synchronized (wishlists) {
                List<JSONObject> list = wishlists.computeIfAbsent(email, k -> new ArrayList<>());
                list.removeIf(x -> x.optString("sku").equals(item.optString("sku")));
                list.add(item);
                return Response.json(new JSONObject().put("status", "added").put("count", list.size()));
            }
        });
    }

    private static boolean hasSku(JSONArray sizes, String sku) {
        for (int i = 0; i < sizes.length(); i++)
            if (sizes.optJSONObject(i).optString("sku").equals(sku)) return true;
        return false;
    }
}
