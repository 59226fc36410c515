/* Shop backend stand-in (see ShopStandIn): the home config (E0) and the menu's static pages (E30). */
package standin.shop;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.http.Response;

final class StartRoutes {
    private StartRoutes() {}

    static void register(ShopStandIn shop) {
        shop.http.route("GET", "/config/android/v1", r -> Response.json(shop.config()));
        // A menu child with action "static" is a page of blocks: those of the menu entry it names.
        shop.http.route("GET", "/static/menu/*", r -> {
            JSONArray menu = shop.data.getJSONArray("menu");
            for (int i = 0; i < menu.length(); i++) {
                JSONObject m = menu.getJSONObject(i);
                if (r.lastSegment().equals(m.optString("url"))) return Response.json(m.getJSONArray("childrens"));
            }
            return null;
        });
    }
}
