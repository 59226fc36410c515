/*
 * Shop backend stand-in (see ShopStandIn): the option detail (E3), its stock by size (E4), the
 * recommendations (E7), the view metrics (E8, counted here per option), the size charts (E9) and the
 * pincode check (E10), worked out from the catalogue data file. The option images (E32) are
 * CatalogueRoutes'.
 */
package standin.shop;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.http.Request;
import standin.http.Response;

final class DetailRoutes {
    private DetailRoutes() {}

    /** The metrics' actions, by their place in the "ki" counters: views, purchases, (unused), likes, comments. */
    static final List<String> ACTIONS = Arrays.asList("viewed", "purchased", "", "liked", "commented");
    /** The most items a recommendation group lists. */
    static final int RECO_ITEMS = 8;

    static void register(ShopStandIn shop) {
        Map<String, int[]> metrics = new HashMap<>();
        shop.onReset(() -> {
            synchronized (metrics) {
                metrics.clear();
            }
        });
        shop.http.route("GET", "/data/option/*", r -> {
            String[] p = r.path.split("/"); // /data/option/<opt>/common
            return p.length == 5 && p[4].equals("common") ? detail(shop, p[3]) : null;
        });
        shop.http.route("GET", "/catalog/option", r -> inventory(shop, r.param("code")));
        shop.http.route("GET", "/services/option/reco/*", r -> recommendations(shop, r.lastSegment()));
        shop.http.route("PUT", "/analytics/metrics", r -> {
            JSONObject body = r.json();
            String opt = body.getString("option");
            int action = ACTIONS.indexOf(body.optString("action"));
            if (!shop.data.getJSONObject("options").has(opt) || action < 0 || action == 2)
                return Response.status(400, "no such option or action");
            JSONArray ki = new JSONArray();
            synchronized (metrics) {
                int[] counts = metrics.computeIfAbsent(opt, k -> new int[ACTIONS.size()]);
                counts[action]++;
                for (int c : counts) ki.put(c);
            }
            return Response.json(new JSONObject().put(opt, new JSONObject().put("ki", ki)));
        });
        shop.http.route("GET", "/data/sizechart/*", r -> sizeChart(shop, r.lastSegment()));
        shop.http.route("GET", "/services/dms/pincode/*", r -> {
            JSONObject pin = shop.data.getJSONObject("pincodes").optJSONObject(r.lastSegment());
            return pin == null ? Response.status(404, "pincode not serviceable") : Response.json(new JSONArray().put(pin));
        });
    }

    /** E3: the option as the detail screen shows it, each size with its sku and whether it is in stock. */
    static Response detail(ShopStandIn shop, String opt) throws JSONException {
        JSONObject o = shop.data.getJSONObject("options").optJSONObject(opt);
        if (o == null) return null;
        JSONArray sizes = new JSONArray(), s = o.getJSONArray("sizes");
        for (int i = 0; i < s.length(); i++)
            sizes.put(new JSONObject().put("size", s.getJSONObject(i).getString("size"))
                    .put("sku", s.getJSONObject(i).getString("sku")).put("avl", s.getJSONObject(i).getInt("stock") > 0));
        JSONObject out = new JSONObject().put("option", opt);
        for (String k : new String[] {"name", "description", "sell_price", "mrp", "default_tag", "tags", "imgs", "sizechart"})
            out.put(k, o.get(k));
        return Response.json(out.put("sizes", sizes));
    }

    /** E4: the option's stock by size. */
    static Response inventory(ShopStandIn shop, String opt) throws JSONException {
        JSONObject o = opt == null ? null : shop.data.getJSONObject("options").optJSONObject(opt);
        if (o == null) return Response.status(404, "no such option: " + opt);
        JSONObject sizing = new JSONObject();
        JSONArray s = o.getJSONArray("sizes");
        for (int i = 0; i < s.length(); i++)
            sizing.put(s.getJSONObject(i).getString("size"), new JSONObject()
                    .put("avl", s.getJSONObject(i).getInt("stock") > 0).put("sku", s.getJSONObject(i).getString("sku")));
        return Response.json(new JSONObject().put(opt, new JSONObject().put("sizing_info", sizing)));
    }

    /** E7 for "<option>_<tag>_<abt>": other options of the tag, then others of the option's colour. */
    static Response recommendations(ShopStandIn shop, String key) throws JSONException {
        String[] k = key.split("_");
        JSONObject options = shop.data.getJSONObject("options"), tags = shop.data.getJSONObject("tags");
        JSONObject o = k.length == 3 ? options.optJSONObject(k[0]) : null;
        if (o == null) return Response.status(404, "no such option: " + key);
        JSONArray byTag = new JSONArray(), byColour = new JSONArray();
        for (Iterator<String> i = options.keys(); i.hasNext(); ) {
            String id = i.next();
            JSONObject x = options.getJSONObject(id);
            if (id.equals(k[0])) continue;
            JSONObject item = new JSONObject().put("_id", id).put("price", x.getInt("sell_price"))
                    .put("image", x.getJSONObject("imgs").getInt("c"));
            if (byTag.length() < RECO_ITEMS && x.getJSONArray("tags").toString().contains("\"" + k[1] + "\"")) byTag.put(item);
            if (byColour.length() < RECO_ITEMS && x.getString("color").equals(o.getString("color"))) byColour.put(item);
        }
        JSONArray groups = new JSONArray();
        if (byTag.length() > 0 && tags.has(k[1]))
            groups.put(new JSONObject().put("title", "More " + tags.getJSONObject(k[1]).getString("name")).put("items", byTag));
        if (byColour.length() > 0)
            groups.put(new JSONObject().put("title", "More in " + o.getString("color")).put("items", byColour));
        return Response.json(groups);
    }

    /** E9: "<key>.html", the chart of the data's sizecharts as an HTML table. */
    static Response sizeChart(ShopStandIn shop, String file) throws JSONException {
        String key = file.endsWith(".html") ? file.substring(0, file.length() - 5) : "";
        JSONArray rows = shop.data.getJSONObject("sizecharts").optJSONArray(key);
        if (rows == null) return null;
        StringBuilder html = new StringBuilder("<html><body><table>");
        for (int i = 0; i < rows.length(); i++) {
            html.append("<tr>");
            JSONArray row = rows.getJSONArray(i);
            for (int j = 0; j < row.length(); j++) html.append(i == 0 ? "<th>" : "<td>").append(row.getString(j));
            html.append("</tr>");
        }
        return Response.text(200, "text/html", html.append("</table></body></html>").toString());
    }
}
