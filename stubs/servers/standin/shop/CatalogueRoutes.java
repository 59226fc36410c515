/*
 * Shop backend stand-in (see ShopStandIn): the tag catalogue (E1), the tag info with its filters and
 * sort values (E2), and the option images (E32), worked out from the catalogue data file. Images are
 * plain placeholders: a solid block in the option's colour.
 */
package standin.shop;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.http.Request;
import standin.http.Response;

final class CatalogueRoutes {
    private CatalogueRoutes() {}

    /** The sort parameter's id and its values, in the order the app labels them. */
    static final String SORT = "sort";
    static final String[][] SORTS = {{"popular", "Popular"}, {"new", "What's new"}, {"price-asc", "Price: low to high"},
            {"price-desc", "Price: high to low"}};
    /** The fit filter: any filter but sizes and colours comes back as "value:url_token". */
    static final String FIT = "ff";

    static void register(ShopStandIn shop) {
        shop.http.route("GET", "/catalog/tag", r -> catalogue(shop, r));
        shop.http.route("GET", "/data/tag/*", r -> {
            String[] p = r.path.split("/"); // /data/tag/<tag>/common
            return p.length == 5 && shop.data.getJSONObject("tags").has(p[3]) ? Response.json(tagInfo(shop, p[3])) : null;
        });
        shop.http.route("GET", "/opt/*", r -> image(shop, r));
    }

    /** The tag's options, in the data file's order. */
    static List<JSONObject> optionsOf(ShopStandIn shop, String tag) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONObject options = shop.data.getJSONObject("options");
        for (Iterator<String> k = options.keys(); k.hasNext(); ) {
            String id = k.next();
            JSONObject o = options.getJSONObject(id);
            JSONArray tags = o.getJSONArray("tags");
            for (int i = 0; i < tags.length(); i++)
                if (tags.getString(i).equals(tag)) out.add(new JSONObject(o.toString()).put("option", id));
        }
        return out;
    }

    static boolean inStock(JSONObject o, String size) throws JSONException {
        JSONArray sizes = o.getJSONArray("sizes");
        for (int i = 0; i < sizes.length(); i++)
            if (sizes.getJSONObject(i).getString("size").equals(size)) return sizes.getJSONObject(i).getInt("stock") > 0;
        return false;
    }

    /** E2: name, count, the filters the tag's options allow, and the sort values. */
    static JSONObject tagInfo(ShopStandIn shop, String tag) throws JSONException {
        List<JSONObject> options = optionsOf(shop, tag);
        Map<String, String> sizes = new LinkedHashMap<>(), colours = new LinkedHashMap<>(), fits = new LinkedHashMap<>();
        for (JSONObject o : options) {
            JSONArray s = o.getJSONArray("sizes");
            for (int i = 0; i < s.length(); i++) sizes.put(s.getJSONObject(i).getString("size"), null);
            colours.put(o.getString("color"), o.getString("hex"));
            fits.put(o.getString("fit"), null);
        }
        JSONArray filters = new JSONArray();
        if (!sizes.isEmpty()) filters.put(filter("sf", "Size", "size", sizes, false));
        if (!colours.isEmpty()) filters.put(filter("cf", "Colour", "colour", colours, true));
        if (!fits.isEmpty()) filters.put(filter(FIT, "Fit", "fit", fits, false));
        JSONArray values = new JSONArray();
        for (String[] s : SORTS) values.put(new JSONObject().put("value", s[0]).put("label", s[1]));
        return new JSONObject().put("name", shop.data.getJSONObject("tags").getJSONObject(tag).getString("name"))
                .put("count", options.size()).put("filters", filters)
                .put("sort", new JSONArray().put(new JSONObject().put("id", SORT).put("values", values)));
    }

    private static JSONObject filter(String id, String name, String token, Map<String, String> values, boolean hex)
            throws JSONException {
        JSONArray v = new JSONArray();
        for (Map.Entry<String, String> e : values.entrySet()) {
            JSONObject x = new JSONObject().put("value", hex ? e.getKey().toLowerCase() : e.getKey()).put("label", e.getKey());
            if (hex) x.put("hex", e.getValue());
            v.put(x);
        }
        return new JSONObject().put("id", id).put("name", name).put("url_token", token).put("values", v);
    }

    /** E1: one page of the tag's options that pass every applied filter, in the asked order. */
    static Response catalogue(ShopStandIn shop, Request r) throws JSONException {
        Map<String, String> p = r.params();
        String tag = p.get("tag");
        if (tag == null || !shop.data.getJSONObject("tags").has(tag)) return Response.status(404, "no such tag: " + tag);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject o : optionsOf(shop, tag)) if (matches(o, p)) found.add(o);
        String sort = p.getOrDefault(SORT, "popular");
        Comparator<JSONObject> price = Comparator.comparingInt(o -> o.optInt("sell_price"));
        if (sort.equals("new")) found.sort(Comparator.comparing((JSONObject o) -> !o.optBoolean("new")));
        else if (sort.equals("price-asc")) found.sort(price);
        else if (sort.equals("price-desc")) found.sort(price.reversed());
        int start = Integer.parseInt(p.getOrDefault("start", "1")), limit = Integer.parseInt(p.getOrDefault("limit", "20"));
        String abt = p.getOrDefault("abt", "a");
        JSONArray page = new JSONArray();
        for (int i = start - 1; i >= 0 && i < found.size() && i < start - 1 + limit; i++) {
            JSONObject o = found.get(i), sizing = new JSONObject();
            JSONArray sizes = o.getJSONArray("sizes");
            for (int s = 0; s < sizes.length(); s++)
                sizing.put(sizes.getJSONObject(s).getString("size"), new JSONObject().put("avl", sizes.getJSONObject(s).getInt("stock") > 0));
            page.put(new JSONObject().put("option", o.getString("option")).put("name", o.getString("name"))
                    .put("sell_price", o.getInt("sell_price")).put("mrp", o.getInt("mrp")).put("new", o.optBoolean("new"))
                    .put("icons", new JSONArray().put(o.getString("fit")))
                    .put("prf", new JSONObject().put(abt, new JSONObject().put("i", new JSONObject().put("c", o.getJSONObject("imgs").getInt("c")))))
                    .put("sizing_info", sizing));
        }
        return Response.json(new JSONObject().put("count", found.size()).put("option", page));
    }

    /** Values within a filter widen the choice; filters together narrow it. */
    private static boolean matches(JSONObject o, Map<String, String> p) throws JSONException {
        for (Map.Entry<String, String> f : p.entrySet()) {
            List<String> values = new ArrayList<>();
            for (String v : f.getValue().split(",")) if (!v.isEmpty()) values.add(v.split(":")[0]);
            boolean any = false;
            switch (f.getKey()) {
                case "sf":
                    for (String v : values) any |= inStock(o, v);
                    break;
                case "cf":
                    any = values.contains(o.getString("color").toLowerCase());
                    break;
                case FIT:
                    any = values.contains(o.getString("fit"));
                    break;
                default:
                    continue;
            }
            if (!any) return false;
        }
        return true;
    }

    /** E32: /opt/<option>/<i>_<c|d|z|t>.jpg, a JPEG in the option's colour, larger for the bigger views. */
    static Response image(ShopStandIn shop, Request r) throws Exception {
        String[] p = r.path.split("/");
        JSONObject options = shop.data.getJSONObject("options");
        if (p.length != 4 || !options.has(p[2]) || !p[3].matches("\\d+_[cdzt]\\.jpg")) return null;
        // Every view is one solid colour, and only the size changes with the letter: t is 40×50, c
        // is 80×100, d is 120×150 and z is 160×200. The number before the underscore is never
        // read.
        int scale = Arrays.asList("t", "c", "d", "z").indexOf(p[3].substring(p[3].indexOf('_') + 1, p[3].indexOf('.'))) + 1;
        BufferedImage img = new BufferedImage(40 * scale, 50 * scale, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.decode(options.getJSONObject(p[2]).getString("hex")));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return new Response(200, "image/jpeg", out.toByteArray());
    }
}
