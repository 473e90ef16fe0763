// Stub server (stand-in for the app's backend): the content catalogue read from catalogue.json,
// and the filters/sorting that GetContent and the ad service apply to it.
package stub;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Catalogue {

    /** One catalogue entry (video, game, website, wallpaper or app; a channel or an item). */
    public static final class Item {
        String id, type, itemType, name, language, upperItem, gender, howToOpen, description;
        List<String> categories = new ArrayList<>();
        List<String> flags = new ArrayList<>();
        int ageFrom, ageTo, coins, popularity, duration;
        boolean premium, flash;
        long created;
    }

    final Map<String, Map<String, Object>> categories = new LinkedHashMap<>();
    final Map<String, Item> items = new LinkedHashMap<>();
    final List<String> blockedApps = new ArrayList<>();
    final List<Object> coinPlans;
    final List<Object> premiumPlans;
    /** The app properties getAppProperties serves; tests may change them through /admin/properties. */
    final Map<String, Object> appProperties;
    /** The catalogue's own app properties, which DELETE /admin/properties restores. */
    final Map<String, Object> catalogueAppProperties;
    final Map<String, Object> sdkProperties;
    /** The update GetHasOTAUpdate offers; null for none. Set at run time through POST /admin/ota. */
    volatile Map<String, Object> otaUpdate;

    Catalogue(Path file) throws Exception {
        Map<String, Object> root = Json.map(Json.parse(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)));
        for (Object o : Json.list(root.get("categories"))) {
            Map<String, Object> c = Json.map(o);
            categories.put(Json.str(c.get("id")), c);
        }
        for (Object o : Json.list(root.get("items"))) {
            Map<String, Object> m = Json.map(o);
            Item it = new Item();
            it.id = Json.str(m.get("id"));
            it.type = Json.str(m.get("type"));
            it.itemType = def(Json.str(m.get("itemType")), "item");
            it.name = Json.str(m.get("name"));
            it.description = def(Json.str(m.get("description")), it.name);
            it.language = def(Json.str(m.get("language")), "en");
            it.upperItem = Json.str(m.get("upperItem"));
            it.gender = def(Json.str(m.get("gender")), "all");
            it.howToOpen = def(Json.str(m.get("howToOpen")), "-1");
            for (Object c : Json.list(m.get("categories"))) it.categories.add(Json.str(c));
            for (Object f : Json.list(m.get("flags"))) it.flags.add(Json.str(f));
            it.ageFrom = num(m.get("ageFrom"), 0);
            it.ageTo = num(m.get("ageTo"), 99);
            it.coins = num(m.get("coins"), 0);
            it.popularity = num(m.get("popularity"), 0);
            it.duration = num(m.get("duration"), 30);
            it.premium = num(m.get("premium"), 0) == 1;
            it.flash = num(m.get("flash"), 0) == 1;
            it.created = num(m.get("created"), 0);
            items.put(it.id, it);
        }
        for (Object o : Json.list(root.get("blockedApps"))) blockedApps.add(Json.str(o));
        coinPlans = Json.list(root.get("coinPlans"));
        premiumPlans = Json.list(root.get("premiumPlans"));
        appProperties = Json.map(root.get("appProperties"));
        catalogueAppProperties = new LinkedHashMap<>(appProperties);
        sdkProperties = Json.map(root.get("sdkProperties"));
        otaUpdate = root.get("otaUpdate") instanceof Map ? Json.map(root.get("otaUpdate")) : null;
    }

    static String def(String v, String d) {
        return v == null || v.isEmpty() ? d : v;
    }

    static int num(Object o, int d) {
        if (o instanceof Number) return ((Number) o).intValue();
        try {
            return o == null ? d : Integer.parseInt(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            return d;
        }
    }

    /** The filters of a GetContent request (ContentRequestAttr), read from its JSON. */
    static final class Query {
        List<String> types = new ArrayList<>();
        String itemType, category, upperItem, relatedTo, search;
        List<String> languages = new ArrayList<>();
        boolean liked, rejected, noFlash;
        List<String> flags = new ArrayList<>();
        int perPage = 12;
        String sortKey, sortOrder;
    }

    static Query readQuery(String filtersJson, String sortJson, String supportedTypes) {
        Query q = new Query();
        Map<String, Object> f = Json.map(Json.tryParse(filtersJson));
        List<String> supported = new ArrayList<>();
        for (Object o : Json.list(Json.tryParse(supportedTypes))) supported.add(Json.str(o));
        for (Object o : Json.list(f.get("contentType"))) {
            String t = Json.str(o);
            if ("all".equals(t)) continue;
            if (supported.isEmpty() || supported.contains(t)) q.types.add(t);
        }
        if (q.types.isEmpty()) q.types.addAll(supported);
        String it = Json.str(f.get("itemType"));
        q.itemType = it == null || it.equals("all") ? null : it;
        q.category = emptyToNull(Json.str(f.get("category")));
        q.upperItem = emptyToNull(Json.str(f.get("upperItem")));
        q.relatedTo = emptyToNull(Json.str(f.get("relatedToItem")));
        q.search = emptyToNull(Json.str(f.get("searchTerm")));
        String lang = emptyToNull(Json.str(f.get("languageCode")));
        if (lang != null) {
            Object parsed = lang.startsWith("[") ? Json.tryParse(lang) : null;
            if (parsed instanceof List) for (Object o : (List<?>) parsed) q.languages.add(Json.str(o));
            else q.languages.add(lang);
        }
        q.liked = f.containsKey("liked");
        q.rejected = f.containsKey("rejected");
        q.noFlash = "0".equals(Json.str(f.get("flashMode")));
        for (String flag : new String[]{"new", "hot", "star", "present"}) if (f.containsKey(flag)) q.flags.add(flag);
        q.perPage = Math.max(1, num(f.get("itemsPerPage"), 12));
        Map<String, Object> s = Json.map(Json.tryParse(sortJson));
        if (!s.isEmpty()) {
            Map.Entry<String, Object> e = s.entrySet().iterator().next();
            q.sortKey = e.getKey();
            q.sortOrder = Json.str(e.getValue());
        }
        return q;
    }

    private static String emptyToNull(String s) {
        return s == null || s.isEmpty() ? null : s;
    }

    /**
     * Items matching the query for a kid: type, item type, category, channel, relation, search,
     * language, flash, flags, the kid's age and gender, likes and rejections; then sorted.
     */
    List<Item> filter(Query q, Store.Kid kid, Map<String, Long> likes, Map<String, Long> rejects, Map<String, Integer> likeCounts) {
        Item related = q.relatedTo == null ? null : items.get(q.relatedTo);
        List<Item> out = new ArrayList<>();
        for (Item it : items.values()) {
            if (!q.types.isEmpty() && !q.types.contains(it.type)) continue;
            if (q.itemType != null && !q.itemType.equals(it.itemType)) continue;
            if (q.category != null && !it.categories.contains(q.category) && !categoryNamed(it, q.category)) continue;
            if (q.upperItem != null && !q.upperItem.equals(it.upperItem)) continue;
            if (q.relatedTo != null && (related == null || it.id.equals(related.id) || !shares(it, related))) continue;
            if (q.search != null && !matches(it, q.search)) continue;
            if (!q.languages.isEmpty() && !q.languages.contains(it.language) && !"all".equals(it.language)) continue;
            if (q.noFlash && it.flash) continue;
            if (!it.flags.containsAll(q.flags)) continue;
            if (q.liked && !likes.containsKey(it.id)) continue;
            if (q.rejected ? !rejects.containsKey(it.id) : rejects.containsKey(it.id)) continue;
            if (kid != null) {
                int age = kid.ageYears();
                if (age < it.ageFrom || age > it.ageTo) continue;
                if (!"all".equals(it.gender) && !"all".equals(kid.gender) && !it.gender.equals(kid.gender)) continue;
            }
            out.add(it);
        }
        Comparator<Item> c = null;
        if ("mostPopular".equals(q.sortKey)) c = Comparator.comparingInt(it -> likeCounts.getOrDefault(it.id, 0) + it.popularity);
        else if ("newest".equals(q.sortKey)) c = Comparator.comparingLong(it -> it.created);
        else if ("likedTime".equals(q.sortKey)) c = Comparator.comparingLong(it -> likes.getOrDefault(it.id, 0L));
        else if ("rejectedTime".equals(q.sortKey)) c = Comparator.comparingLong(it -> rejects.getOrDefault(it.id, 0L));
        else if ("recommended".equals(q.sortKey)) c = Comparator.comparingInt(it -> -it.popularity);
        if (c != null) {
            if ("desc".equals(q.sortOrder)) c = c.reversed();
            out.sort(c);
        }
        return out;
    }

    private boolean categoryNamed(Item it, String name) {
        for (String c : it.categories) {
            Map<String, Object> cat = categories.get(c);
            if (cat != null && name.equalsIgnoreCase(Json.str(cat.get("name")))) return true;
        }
        return false;
    }

    private static boolean shares(Item a, Item b) {
        if (!a.type.equals(b.type)) return false;
        for (String c : a.categories) if (b.categories.contains(c)) return true;
        return false;
    }

    private boolean matches(Item it, String term) {
        String t = term.toLowerCase(Locale.ROOT);
        if (it.name.toLowerCase(Locale.ROOT).contains(t) || it.description.toLowerCase(Locale.ROOT).contains(t)) return true;
        for (String c : it.categories) {
            Map<String, Object> cat = categories.get(c);
            if (cat != null && Json.str(cat.get("name")).toLowerCase(Locale.ROOT).contains(t)) return true;
        }
        return false;
    }
}
