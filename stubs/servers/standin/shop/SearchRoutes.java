/*
 * Shop backend stand-in (see ShopStandIn): the search service (E29), worked out from the catalogue
 * data file. It finds the options whose names and tags hold every word of the query, counts the
 * facets of the hits (Color, Sizes in stock, Fit), maps the colours to their hex, and when no option
 * holds the words offers the queries that the known words nearest to the unknown ones would make.
 */
package standin.shop;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.http.Request;
import standin.http.Response;

final class SearchRoutes {
    private SearchRoutes() {}

    static final String[] FACETS = {"Color", "Sizes", "Fit"};
    /** The most corrections one answer offers. */
    private static final int CORRECTIONS = 5;

    static void register(ShopStandIn shop) {
        shop.http.route("GET", "/services/search", r -> search(shop, r));
    }

    /** E29: one page (start is 1-based) of the options that hold the query's words and pass every facet filter. */
    static Response search(ShopStandIn shop, Request r) throws JSONException {
        Map<String, String> p = r.params();
        List<String> words = words(p.get("q"));
        if (!"search".equals(p.get("method")) || words.isEmpty()) return Response.status(400, "no query");
        // Color=["Red"]: the values chosen in a facet widen the choice; facets together narrow it.
        Map<String, List<String>> filters = new LinkedHashMap<>();
        for (String f : FACETS) {
            if (!p.containsKey(f)) continue;
            JSONArray a = new JSONArray(p.get(f));
            List<String> v = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) v.add(a.getString(i));
            filters.put(f, v);
        }
        JSONObject options = shop.data.getJSONObject("options");
        List<String> matched = matching(shop, options, words), hits = new ArrayList<>();
        for (String id : matched) if (passes(options.getJSONObject(id), filters, null)) hits.add(id);

        // Each facet is counted over the hits of the other facets' filters, so its other values stay on offer.
        JSONObject facets = new JSONObject();
        for (String f : FACETS) {
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (String id : matched)
                if (passes(options.getJSONObject(id), filters, f))
                    for (String v : values(options.getJSONObject(id), f)) counts.merge(v, 1, Integer::sum);
            JSONObject c = new JSONObject();
            for (Map.Entry<String, Integer> e : counts.entrySet()) c.put(e.getKey(), e.getValue());
            facets.put(f, c);
        }
        Map<String, String> hexes = new LinkedHashMap<>();
        for (Iterator<String> k = options.keys(); k.hasNext(); ) {
            JSONObject o = options.getJSONObject(k.next());
            hexes.put(o.getString("color"), o.getString("hex").replace("#", ""));
        }
        JSONArray mapper = new JSONArray();
        for (Map.Entry<String, String> e : hexes.entrySet()) mapper.put(new JSONObject().put("color", e.getKey()).put("hex", e.getValue()));

        int start = Integer.parseInt(p.getOrDefault("start", "1")), rows = Integer.parseInt(p.getOrDefault("rows", "20"));
        JSONArray docs = new JSONArray();
        for (int i = start - 1; i >= 0 && i < hits.size() && i < start - 1 + rows; i++) {
            JSONObject o = options.getJSONObject(hits.get(i));
            docs.put(new JSONObject().put("id", hits.get(i)).put("name", o.getString("name"))
                    .put("sell_price", o.getInt("sell_price")).put("mrp", o.getInt("mrp"))
                    .put("image", "/" + hits.get(i) + "/" + o.getJSONObject("imgs").getInt("c") + "_c.jpg"));
        }
        JSONArray corrections = new JSONArray();
        if (matched.isEmpty()) for (String c : corrections(shop, options, words)) corrections.put(c);
        return Response.json(new JSONObject().put("corrections", corrections)
                .put("response", new JSONObject().put("numFound", hits.size()).put("docs", docs))
                .put("facet_counts", new JSONObject().put("facet_fields", facets)).put("color_mapper", mapper));
    }

    /** The lower-case words of a text: "Red T-Shirt" gives red, t, shirt. */
    static List<String> words(String text) {
        List<String> out = new ArrayList<>();
        if (text != null) for (String w : text.toLowerCase().split("[^\\p{L}\\p{N}]+")) if (!w.isEmpty()) out.add(w);
        return out;
    }

    /** The words an option is found by: those of its name, its tags and the tags' names. */
    private static Set<String> wordsOf(ShopStandIn shop, JSONObject o) throws JSONException {
        Set<String> out = new LinkedHashSet<>(words(o.getString("name")));
        JSONArray tags = o.getJSONArray("tags");
        for (int i = 0; i < tags.length(); i++) {
            out.addAll(words(tags.getString(i)));
            JSONObject tag = shop.data.getJSONObject("tags").optJSONObject(tags.getString(i));
            if (tag != null) out.addAll(words(tag.getString("name")));
        }
        return out;
    }

    /** The ids of the options that hold every word, in the data file's order. */
    private static List<String> matching(ShopStandIn shop, JSONObject options, List<String> words) throws JSONException {
        List<String> out = new ArrayList<>();
        for (Iterator<String> k = options.keys(); k.hasNext(); ) {
            String id = k.next();
            if (wordsOf(shop, options.getJSONObject(id)).containsAll(words)) out.add(id);
        }
        return out;
    }

    /** An option's values in a facet: its colour, its sizes in stock, or its fit. */
    private static List<String> values(JSONObject o, String facet) throws JSONException {
        List<String> out = new ArrayList<>();
        if (facet.equals("Color")) out.add(o.getString("color"));
        else if (facet.equals("Fit")) out.add(o.getString("fit"));
        else {
            JSONArray sizes = o.getJSONArray("sizes");
            for (int i = 0; i < sizes.length(); i++)
                if (sizes.getJSONObject(i).getInt("stock") > 0) out.add(sizes.getJSONObject(i).getString("size"));
        }
        return out;
    }

    /** Whether the option has a chosen value in every filtered facet but the one left out. */
    private static boolean passes(JSONObject o, Map<String, List<String>> filters, String except) throws JSONException {
        for (Map.Entry<String, List<String>> f : filters.entrySet()) {
            if (f.getKey().equals(except) || f.getValue().isEmpty()) continue;
            boolean any = false;
            for (String v : values(o, f.getKey())) any |= f.getValue().contains(v);
            if (!any) return false;
        }
        return true;
    }

    /**
     * The queries made by putting, for each unknown word, a known word at the least edit distance
     * (at most 1 for words of up to 4 letters, else 2), that find options; none if a word has no such
     * neighbour.
     */
    private static List<String> corrections(ShopStandIn shop, JSONObject options, List<String> words) throws JSONException {
        Set<String> known = new LinkedHashSet<>();
        for (Iterator<String> k = options.keys(); k.hasNext(); ) known.addAll(wordsOf(shop, options.getJSONObject(k.next())));
        List<List<String>> queries = new ArrayList<>();
        queries.add(new ArrayList<>());
        for (String w : words) {
            List<String> near = new ArrayList<>();
            if (known.contains(w)) near.add(w);
            else {
                int best = w.length() > 4 ? 2 : 1;
                for (String k : known) {
                    int d = distance(w, k);
                    if (d < best) near.clear();
                    if (d <= best) {
                        best = d;
                        near.add(k);
                    }
                }
            }
            List<List<String>> next = new ArrayList<>();
            for (List<String> q : queries)
                for (String n : near) {
                    List<String> x = new ArrayList<>(q);
                    x.add(n);
                    next.add(x);
                }
            queries = next;
        }
        List<String> out = new ArrayList<>();
        for (List<String> q : queries)
            if (out.size() < CORRECTIONS && !matching(shop, options, q).isEmpty()) out.add(String.join(" ", q));
        return out;
    }

    /** Levenshtein distance: the fewest letters put in, left out or changed to turn a into b. */
    static int distance(String a, String b) {
        int[] prev = new int[b.length() + 1], cur = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) prev[j] = j;
        for (int i = 1; i <= a.length(); i++) {
            cur[0] = i;
            for (int j = 1; j <= b.length(); j++)
                cur[j] = Math.min(Math.min(cur[j - 1], prev[j]) + 1, prev[j - 1] + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
            int[] t = prev;
            prev = cur;
            cur = t;
        }
        return prev[b.length()];
    }
}
