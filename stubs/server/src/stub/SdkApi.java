// Stub server: a plain ad-service stand-in (not a real ad network) that lets the SDK code run:
// initSDK configuration, getContent / waterfall rows built from the same catalogue, country code.
// Events come to the analytics path and are stored by AppApi.
package stub;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class SdkApi {
    private final Catalogue cat;
    private final String base;

    SdkApi(Catalogue cat, String base) {
        this.cat = cat;
        this.base = base;
    }

    /** Reads a query string whose values are percent-encoded. */
    static Map<String, String> parseQuery(String q) {
        Map<String, String> m = new LinkedHashMap<>();
        if (q == null || q.isEmpty()) return m;
        for (String part : q.split("&")) {
            int eq = part.indexOf('=');
            if (eq < 0) m.put(part, "");
            else m.put(part.substring(0, eq), URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static String failure(String code) {
        return Json.write(Json.obj("success", false, "error_code", code));
    }

    /** A numeric publisher id with a non-empty token (header "id::token" or access_token). */
    private static String token(Map<String, String> p, String accessKey) {
        String pub = p.get("publisher_id"), tok = p.get("access_token");
        if (accessKey != null && accessKey.contains("::")) {
            pub = pub == null ? accessKey.substring(0, accessKey.indexOf("::")) : pub;
            tok = tok == null || tok.isEmpty() ? accessKey.substring(accessKey.indexOf("::") + 2) : tok;
        }
        if (pub == null || !pub.matches("\\d+") || tok == null || tok.isEmpty() || tok.equals("null")) return null;
        return tok;
    }

    /** hash = upper-case hex SHA1 of the other values in key order, then ts, then the token. */
    private static boolean hashValid(Map<String, String> p, String token) {
        String hash = p.get("hash"), ts = p.get("ts");
        if (hash == null || ts == null) return false;
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) if (!e.getKey().equals("hash")) s.append(e.getValue());
        s.append(ts).append(token);
        return AppApi.hex(AppApi.digest("SHA-1", s.toString()), true).equals(hash);
    }

    String initSdk(Map<String, String> p, String accessKey) {
        if (token(p, accessKey) == null) return failure("401");
        Map<String, Object> data = new LinkedHashMap<>(cat.sdkProperties);
        data.put("htmlLoaderDefaultURL", base + "/sdk/loader.html");
        data.put("interstitialHTMLURL", base + "/sdk/interstitial.html");
        data.put("interstitialStyle", Json.write(Json.obj("style_id", "11")));
        data.put("bannerStyle", Json.write(Json.obj("style_id", "12", "html_url", base + "/sdk/banner.html")));
        return Json.write(Json.obj("success", true, "data", data));
    }

    /** getContent (feed, panel, banner) and waterfall (interstitials): rows of catalogue items. */
    String content(Map<String, String> p, String accessKey, boolean waterfall) {
        String tok = token(p, accessKey);
        if (tok == null) return failure("401");
        if (!hashValid(p, tok)) return failure("403");
        String lang = p.getOrDefault("device_lang", "en");
        List<Object> rows = new ArrayList<>();
        List<Object> keys = new ArrayList<>();
        for (String k : new String[]{"id", "type", "title", "thumb", "sec_thumb", "data", "promoted", "advertiser_id", "bg_color", "img_ratio", "lang", "ext"})
            keys.add(k);
        rows.add(keys);
        List<Catalogue.Item> picked = new ArrayList<>();
        for (Catalogue.Item it : cat.items.values()) {
            if (!"item".equals(it.itemType) || it.premium) continue;
            if (waterfall ? !it.flags.contains("promoted") : !(it.type.equals("game") || it.type.equals("website") || it.type.equals("app"))) continue;
            picked.add(it);
        }
        List<Catalogue.Item> inLang = new ArrayList<>();
        for (Catalogue.Item it : picked) if (it.language.equals(lang) || "all".equals(it.language)) inLang.add(it);
        if (!inLang.isEmpty()) picked = inLang;
        picked.sort((a, b) -> b.popularity - a.popularity);
        for (Catalogue.Item it : picked) {
            int type = "game".equals(it.type) ? 1 : "website".equals(it.type) ? 2 : "app".equals(it.type) ? (it.flags.contains("promoted") ? 5 : 4) : 7;
            boolean app = "app".equals(it.type);
            Map<String, Object> ext = Json.obj("html_type", 0);
            if (waterfall) ext.put("html_url", base + "/sdk/interstitial.html?item=" + it.id);
            List<Object> row = new ArrayList<>();
            row.add(it.id);
            row.add(type);
            row.add(it.name);
            row.add(base + "/media/thumb/" + it.id + ".png");
            row.add("");
            row.add(app ? it.id : AppApi.contentUrl(base, it));
            row.add(it.flags.contains("promoted") ? 1 : 0);
            row.add(it.flags.contains("promoted") ? "7" : "0");
            row.add("#ffffff");
            row.add(0.5);
            row.add(it.language);
            row.add(ext);
            rows.add(row);
        }
        Map<String, Object> data = Json.obj("viewItemBgColor", "#ffffffff", "containerViewBgColor", "#ffffffff",
                "headerColor", "#ff3f51b5", "footerColor", "#ff3f51b5", "viewItemCorenrRadiusPx", 20,
                "headerText", "More Cool Stuff", "powerd_by_url", "", "content_items", rows);
        return Json.write(Json.obj("success", true, "data", data));
    }

    /** Country code: the region of the caller's Accept-Language, else US. */
    String countryCode(String acceptLanguage) {
        String cc = "US";
        if (acceptLanguage != null) {
            String first = acceptLanguage.split(",")[0].trim();
            int dash = first.indexOf('-');
            if (dash > 0 && first.length() >= dash + 3) cc = first.substring(dash + 1, dash + 3).toUpperCase();
        }
        return Json.write(Json.obj("success", true, "country_code", cc));
    }
}
