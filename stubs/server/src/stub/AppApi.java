// Stub server (stand-in for the app's backend): the app's web services (WebServices.php) and the
// analytics endpoint, answering in the envelope the app's parsers read:
// [ {success, messageCode, errorMessage, sessionID}, payload... ].
package stub;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

public final class AppApi {
    static final String OK = "1000", USER_EXISTS = "1001", NOT_ENOUGH_COINS = "1008", CARD_NOT_VALID = "1006",
            NOT_A_SHOPPER = "1007", EMAIL_NOT_EXIST = "1013", BAD_LOGIN = "1016", PAYMENT_NOT_VALIDATED = "1019",
            SERVER_ERROR = "99", RESEND_TOO_SOON = "102";

    private final Store store;
    private final Catalogue cat;
    private final String base;
    private final String signingKey;
    private final Map<String, Long> recoveryMails = new LinkedHashMap<>();

    AppApi(Store store, Catalogue cat, String base, String signingKey) {
        this.store = store;
        this.cat = cat;
        this.base = base;
        this.signingKey = signingKey;
    }

    private static final Pattern KEY = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*=.*", Pattern.DOTALL);

    /**
     * Reads the client's "k=v&k=v" body. Values are sent as they are (not URL-encoded), so a part
     * that does not start with "name=", or that follows an unfinished JSON value, belongs to the
     * previous value (a raw '&' inside it).
     */
    static Map<String, String> parseBody(String body) {
        Map<String, String> m = new LinkedHashMap<>();
        String last = null;
        for (String part : body.split("&", -1)) {
            if (KEY.matcher(part).matches() && (last == null || jsonClosed(m.get(last)))) {
                int eq = part.indexOf('=');
                last = part.substring(0, eq);
                m.put(last, part.substring(eq + 1));
            } else if (last != null) {
                m.put(last, m.get(last) + "&" + part);
            }
        }
        return m;
    }

    /** False while v is a JSON array/object whose brackets are not yet closed. */
    private static boolean jsonClosed(String v) {
        if (v.isEmpty() || (v.charAt(0) != '[' && v.charAt(0) != '{')) return true;
        int depth = 0;
        boolean inString = false;
        for (int i = 0; i < v.length(); i++) {
            char c = v.charAt(i);
            if (inString) {
                if (c == '\\') i++;
                else if (c == '"') inString = false;
            } else if (c == '"') inString = true;
            else if (c == '[' || c == '{') depth++;
            else if (c == ']' || c == '}') depth--;
        }
        return depth <= 0 && !inString;
    }

    /** vkey = upper-case hex SHA1 of timestamp + signing key + the other values in sorted-key order. */
    boolean vkeyValid(Map<String, String> p) {
        String ts = p.get("timestamp"), vkey = p.get("vkey");
        if (ts == null || vkey == null) return false;
        StringBuilder s = new StringBuilder(ts).append(signingKey);
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
            if (!e.getKey().equals("timestamp") && !e.getKey().equals("vkey")) s.append(e.getValue());
        }
        return hex(digest("SHA-1", s.toString()), true).equals(vkey);
    }

    static byte[] digest(String alg, String text) {
        try {
            return MessageDigest.getInstance(alg).digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] b, boolean upper) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format(upper ? "%02X" : "%02x", x));
        return s.toString();
    }

    static String md5(String text) {
        return hex(digest("MD5", text), false);
    }

    static List<Object> status(boolean success, String code, String message, String session) {
        List<Object> r = new ArrayList<>();
        r.add(Json.obj("success", success, "messageCode", code, "errorMessage", message, "sessionID", session == null ? "" : session));
        return r;
    }

    static List<Object> ok(Object... payload) {
        List<Object> r = status(true, OK, "success", null);
        for (Object o : payload) r.add(o);
        return r;
    }

    static List<Object> fail(String code, String message) {
        return status(false, code, message, null);
    }

    /** Handles one POST to the web services path; returns the JSON text of the answer. */
    String handle(String body, boolean signed) {
        Map<String, String> p = parseBody(body);
        if (signed && !vkeyValid(p)) return Json.write(fail(SERVER_ERROR, "Invalid request signature"));
        String method = p.getOrDefault("methodName", "");
        try {
            return Json.write(dispatch(method, p));
        } catch (RuntimeException e) {
            return Json.write(fail(SERVER_ERROR, "Bad request: " + e.getMessage()));
        }
    }

    private List<Object> dispatch(String method, Map<String, String> p) {
        switch (method) {
            case "GetIsUserAlreadyExist":
                return store.parentByEmail(p.get("email")) != null ? ok() : status(true, EMAIL_NOT_EXIST, "User does not exist", null);
            case "CreateAccount": return createAccount(p);
            case "ValidateUser": return validateUser(p);
            case "recoverUserPassword": return recoverPassword(p.get("email"));
            case "isUserVerified": {
                Store.Parent u = store.parent(p.get("UserID"));
                return u == null ? fail(EMAIL_NOT_EXIST, "No such user") : ok(Json.obj("isActive", u.userStatus == 1));
            }
            case "sendVerificationEmail": {
                Store.Parent u = store.parent(p.get("UserID"));
                if (u == null) return fail(EMAIL_NOT_EXIST, "No such user");
                u.verificationSent = true;
                store.addEvents("mail", Json.write(Json.obj("to", u.email, "subject", "verify")));
                return ok(Json.obj("isSent", true));
            }
            case "removeUser": return ok(Json.obj("isRemoved", store.removeParent(p.get("UserID"))));
            case "AddKid": return addKid(p);
            case "updateKid": return updateKid(Json.map(Json.tryParse(p.get("requestParameters"))));
            case "getFilteredApps": return filteredApps(p.get("apps"));
            case "GetPromotedDesktopApps": return promotedApps(Json.map(Json.tryParse(p.get("requestParameters"))));
            case "GetContent": return content(p);
            case "filterRecentItems": return filterRecent(p, null);
            case "filterRecentVideoItems": return filterRecent(p, "video");
            case "ChangeItemLikeStatus": {
                Store.Kid k = store.kid(p.get("kidId"));
                if (k == null) return fail(SERVER_ERROR, "No such kid");
                boolean like = "1".equals(p.get("likeStatus"));
                int count = store.setLike(k, p.get("itemId"), like) + baseLikes(p.get("itemId"));
                return ok(Json.obj("ItemLikes", String.valueOf(count), "likeStatus", like ? 1 : 0));
            }
            case "ChangeItemRejectStatus": {
                Store.Kid k = store.kid(p.get("kidId"));
                if (k == null) return fail(SERVER_ERROR, "No such kid");
                store.setReject(k, p.get("itemId"), "1".equals(p.get("rejectStatus")));
                return ok();
            }
            case "GetFeedContent":
            case "GetFeed": return feed(Json.map(Json.tryParse(p.get("kidsParams"))));
            case "GetFeedNewItemsCount": return ok(Json.obj("newItemsCount", newItems(Catalogue.num(p.get("recentItemTimeStamp"), 0)).size()));
            case "getKidBalance": {
                Store.Kid k = store.kid(p.get("KidID"));
                return k == null ? fail(SERVER_ERROR, "No such kid") : ok(Json.obj("KidID", k.id, "KidBalance", String.valueOf(k.coins)));
            }
            case "getPurchasePlansByCurrency":
            case "getPurchasePlans": {
                List<Object> r = ok(cat.coinPlans);
                r.add(Json.obj("UserPermit", "0"));
                List<Object> shopper = new ArrayList<>();
                shopper.add(Json.obj("isshopper", false));
                r.add(shopper);
                return r;
            }
            case "GetPremiumPurchasePlans": {
                Catalogue.Item it = cat.items.get(p.get("itemId"));
                return ok(Json.obj("purchasePlans", it != null && it.premium ? cat.premiumPlans : new ArrayList<>()));
            }
            case "BuyContent": return buyContent(p);
            case "SyncServerWithCoinsPlanPurchased":
            case "googlePlayReturn":
                // No payment is ever confirmed by this stand-in.
                return fail(PAYMENT_NOT_VALIDATED, "Payment could not be validated");
            case "createSubscription":
            case "createShopper":
                return fail(CARD_NOT_VALID, "Payments are not accepted");
            case "IsUserShopper":
            case "isUserShopper":
                return status(true, NOT_A_SHOPPER, "User is not a shopper", null);
            case "getAppProperties": {
                Map<String, Object> props = new LinkedHashMap<>(cat.appProperties);
                props.put("html_video_player_url", base + "/player/html_video_player.html");
                return ok(Json.obj("properties", props));
            }
            case "GetHasOTAUpdate": return otaUpdate(p);
            case "isAuthorizedByBrandAndModel": return ok();
            case "SendDorlebexEventsToServer": {
                String ev = p.get("DorlebexEventsLogAsJson");
                if (ev == null) return fail(SERVER_ERROR, "No events");
                if (!ev.startsWith("[") && !ev.startsWith("{") && ev.contains("%")) ev = URLDecoder.decode(ev, StandardCharsets.UTF_8);
                if (Json.tryParse(ev) == null) return fail(SERVER_ERROR, "Events are not JSON");
                store.addEvents("app", ev);
                return ok();
            }
            default:
                return fail(SERVER_ERROR, "Unknown method: " + method);
        }
    }

    private List<Object> createAccount(Map<String, String> p) {
        String email = p.get("parentEmail"), password = p.get("parentPassword"), hash = p.get("pswdAdmin");
        if (email == null || !email.contains("@") || password == null || password.isEmpty() || hash == null)
            return fail(SERVER_ERROR, "Missing email or password");
        if (!hash.equals(md5(email + password))) return fail(SERVER_ERROR, "Password hash does not match");
        Store.Parent u = store.createParent(email, hash, p.get("mainLanguage"), p.get("referral"));
        if (u == null) return fail(USER_EXISTS, "User already exists");
        List<Object> r = status(true, OK, "success", u.sessionId);
        r.add(Json.obj("userId", u.id, "isProUser", 0));
        return r;
    }

    private List<Object> validateUser(Map<String, String> p) {
        Store.Parent u = store.parentByEmail(p.get("parentEmail"));
        if (u == null) return fail(EMAIL_NOT_EXIST, "Email does not exist");
        if (!u.passwordHash.equals(p.get("parentPassword"))) return fail(BAD_LOGIN, "Incorrect email or password");
        List<Object> r = status(true, OK, "success", u.sessionId != null ? u.sessionId : store.newSession(u));
        r.add(parentJson(u));
        List<Object> kids = new ArrayList<>();
        for (Store.Kid k : store.kidsOf(u)) kids.add(kidJson(k));
        r.add(kids);
        return r;
    }

    private Map<String, Object> parentJson(Store.Parent u) {
        return Json.obj("userId", u.id, "userLanguage", u.language, "isCanShowPromoted", 1, "isProUser", 0,
                "registrationStatus", 1, "userStatus", u.userStatus, "isLanuchOnStartup", u.switchKidNeedsPassword ? 1 : 0, "IsHideRecomPanel", 0);
    }

    static Map<String, Object> kidJson(Store.Kid k) {
        Map<String, Object> m = Json.obj("kidId", k.id, "kidName", k.name, "kidBirthDate", String.valueOf(k.birthSeconds),
                "kidPassword", "", "kidCoinsBalance", k.coins, "kidGender", k.gender, "desktopBackground", "",
                "isTimer", k.timerOn ? 1 : 0);
        for (String f : Store.Kid.FLAGS) m.put(f, k.flagsOn.contains(f) ? 1 : 0);
        for (int i = 0; i < Math.min(3, k.languages.size()); i++) m.put("language" + (i + 1), k.languages.get(i));
        List<Object> timers = new ArrayList<>();
        timers.add(Json.obj("dailyTimeLimit", k.dailyLimit, "dailyStartTimeLimit", k.dayStart, "dailyEndTimeLimit", k.dayEnd));
        m.put("timers", timers);
        return m;
    }

    private List<Object> recoverPassword(String email) {
        Store.Parent u = store.parentByEmail(email);
        if (u == null) return fail(EMAIL_NOT_EXIST, "Email does not exist");
        long now = System.currentTimeMillis();
        synchronized (recoveryMails) {
            Long last = recoveryMails.get(u.email);
            if (last != null && now - last < 60_000) return fail(RESEND_TOO_SOON, "Please wait before asking again");
            recoveryMails.put(u.email, now);
        }
        store.addEvents("mail", Json.write(Json.obj("to", u.email, "subject", "password recovery")));
        return ok();
    }

    private List<Object> addKid(Map<String, String> p) {
        Store.Parent u = store.parent(p.get("userID"));
        if (u == null) return fail(EMAIL_NOT_EXIST, "No such user");
        String name = p.get("kidName");
        if (name == null || name.trim().isEmpty()) return fail(SERVER_ERROR, "Missing kid name");
        List<String> langs = new ArrayList<>();
        for (Object o : Json.list(Json.tryParse(p.get("langugeCodeJSON")))) langs.add(Json.str(o));
        if (langs.isEmpty()) langs.add(u.language);
        Store.Kid k = store.addKid(u, name.trim(), seconds(p.get("kidBirthDay")), p.get("kidGender"), langs);
        return ok(Json.obj("kidId", k.id));
    }

    /** Birth dates come as Unix seconds; a value in milliseconds is scaled down. */
    static long seconds(String v) {
        long n;
        try {
            n = Long.parseLong(v == null ? "0" : v.trim());
        } catch (NumberFormatException e) {
            n = 0;
        }
        return n > 100_000_000_000L ? n / 1000 : n;
    }

    private List<Object> updateKid(Map<String, Object> r) {
        Store.Kid k = store.kid(Json.str(r.get("kidId")));
        if (k == null) return fail(SERVER_ERROR, "No such kid");
        synchronized (store) {
            if (r.get("kidBirthDay") != null) k.birthSeconds = seconds(Json.str(r.get("kidBirthDay")));
            if (r.get("kidGender") != null) k.gender = Json.str(r.get("kidGender"));
            List<String> langs = new ArrayList<>();
            for (Object o : Json.list(r.get("langugeCodeJSON"))) langs.add(Json.str(o));
            if (!langs.isEmpty()) k.languages = langs;
        }
        return ok();
    }

    private List<Object> filteredApps(String appsJson) {
        List<Object> out = new ArrayList<>();
        for (Object o : Json.list(Json.tryParse(appsJson))) {
            String pkg = Json.str(o);
            Catalogue.Item it = cat.items.get(pkg);
            boolean known = it != null && "app".equals(it.type);
            boolean blocked = cat.blockedApps.contains(pkg);
            out.add(Json.obj("appID", pkg, "appGender", known && !"all".equals(it.gender) ? it.gender : "",
                    "appAgeFrom", known ? it.ageFrom : 0, "appAgeTo", known ? it.ageTo : 18,
                    "appThumb", known ? base + "/media/thumb/" + it.id + ".png" : "",
                    "isAllowedByDorlebex", blocked ? "0" : "1"));
        }
        return ok(out);
    }

    private List<Object> promotedApps(Map<String, Object> r) {
        Store.Kid k = store.kid(Json.str(r.get("kidId")));
        List<Object> apps = new ArrayList<>();
        for (Catalogue.Item it : cat.items.values()) {
            if ("app".equals(it.type) && it.flags.contains("promoted") && (k == null || (k.ageYears() >= it.ageFrom && k.ageYears() <= it.ageTo)))
                apps.add(itemJson(it, k));
        }
        return ok(Json.obj("kidId", k == null ? Catalogue.def(Json.str(r.get("kidId")), "") : k.id, "refreshRate", 10,
                "beforeDorlebexAppsSize", 0, "afterDorlebexAppsSize", 0, "afterUserAppsSize", apps.size(),
                "beforeDorlebexAppsList", new ArrayList<>(), "afterDorlebexAppsList", new ArrayList<>(), "afterUserAppsList", apps));
    }

    private List<Object> content(Map<String, String> p) {
        Store.Kid k = store.kid(p.get("kidId"));
        Catalogue.Query q = Catalogue.readQuery(p.get("filters"), p.get("sort"), p.get("supportedContentTypes"));
        List<Catalogue.Item> found;
        synchronized (store) {
            found = cat.filter(q, k, k == null ? new LinkedHashMap<>() : k.likes, k == null ? new LinkedHashMap<>() : k.rejects, store.likeCounts);
        }
        List<Object> pages = new ArrayList<>();
        List<Object> requested = Json.list(Json.tryParse(p.get("pages")));
        if (requested.isEmpty()) requested.add("0");
        for (Object o : requested) {
            int page = Catalogue.num(o, 0);
            List<Object> res = new ArrayList<>();
            for (int i = page * q.perPage; i < Math.min(found.size(), (page + 1) * q.perPage); i++) res.add(itemJson(found.get(i), k));
            pages.add(Json.obj("pageNum", page, "resData", res));
        }
        return ok(pages);
    }

    /**
     * The app's content search sent to the ad service host (method_name=search, request_parameters
     * with search_term and language): matching items of every type, one page.
     */
    String search(String body) {
        Map<String, String> p = parseBody(body);
        if (!"search".equals(p.get("method_name"))) return Json.write(fail(SERVER_ERROR, "Unknown method"));
        Map<String, Object> r = Json.map(Json.tryParse(p.get("request_parameters")));
        String term = Json.str(r.get("search_term"));
        if (term == null || term.trim().isEmpty()) return Json.write(fail(SERVER_ERROR, "Missing search term"));
        Catalogue.Query q = Catalogue.readQuery(Json.write(Json.obj("searchTerm", term.trim(), "itemType", "item", "itemsPerPage", "24")),
                null, "[\"video\",\"game\",\"website\",\"wallpaper\",\"app\"]");
        List<Object> res = new ArrayList<>();
        for (Catalogue.Item it : cat.filter(q, null, new LinkedHashMap<>(), new LinkedHashMap<>(), store.likeCounts)) {
            if (res.size() < q.perPage) res.add(itemJson(it, null));
        }
        List<Object> pages = new ArrayList<>();
        pages.add(Json.obj("pageNum", 0, "resData", res));
        return Json.write(ok(pages));
    }

    private int baseLikes(String itemId) {
        Catalogue.Item it = cat.items.get(itemId);
        return it == null ? 0 : it.popularity;
    }

    /** One content item as DorlebexResponseJSONparser.parseSingleContentItem reads it. */
    Map<String, Object> itemJson(Catalogue.Item it, Store.Kid k) {
        Map<String, Object> props = Json.obj("contentType", it.type, "itemType", it.itemType, "howToOpen", it.howToOpen,
                "liked", k != null && k.likes.containsKey(it.id) ? "1" : "0",
                "rejected", k != null && k.rejects.containsKey(it.id) ? "1" : "0",
                "new", it.flags.contains("new") ? "1" : "0");
        if (it.upperItem != null) props.put("upperItem", it.upperItem);
        if (k != null && k.likes.containsKey(it.id)) props.put("likedTime", String.valueOf(k.likes.get(it.id)));
        List<Object> cats = new ArrayList<>();
        for (String c : it.categories) {
            Map<String, Object> cm = cat.categories.get(c);
            cats.add(Json.obj("id", c, "name", cm == null ? c : Json.str(cm.get("name")), "thumbUrl", base + "/media/category/" + c + ".png"));
        }
        String thumb = base + "/media/thumb/" + it.id + ".png";
        Map<String, Object> m = Json.obj("itemId", it.id, "itemName", it.name, "itemLanguage", it.language,
                "properties", props, "numberOfLikes", String.valueOf(store.likeCounts.getOrDefault(it.id, 0) + it.popularity),
                "contentURL", contentUrl(base, it), "categories", cats,
                "graphics", Json.obj("itemThumbURL", thumb, "mainScreenShotURL", base + "/media/shot/" + it.id + ".png", "playIconUrl", thumb),
                "purchase", Json.obj("ispremium", it.premium ? "1" : "0",
                        "isItemPurchased", k != null && k.purchased.contains(it.id) ? "1" : "0", "coins", String.valueOf(it.coins)),
                "itemSource", "app".equals(it.type) ? it.id : "",
                "numberOfPremiumPlans", it.premium ? cat.premiumPlans.size() : 0);
        if ("app".equals(it.type)) m.put("internalItemId", it.id);
        if ("website".equals(it.type) || "game".equals(it.type)) m.put("itemDomain", java.net.URI.create(base).getHost());
        if ("video".equals(it.type))
            m.put("videoPlayerConfig", Json.obj("videoId", it.id, "title", it.name, "duration", it.duration, "poster", thumb,
                    "pageUrl", contentUrl(base, it)));
        return m;
    }

    static String contentUrl(String base, Catalogue.Item it) {
        if ("wallpaper".equals(it.type)) return base + "/media/wallpaper/" + it.id + ".png";
        if ("video".equals(it.type) && "channel".equals(it.itemType)) return base + "/pages/channel/" + it.id + ".html";
        return base + "/pages/" + it.type + "/" + it.id + ".html";
    }

    private List<Object> filterRecent(Map<String, String> p, String type) {
        Store.Kid k = store.kid(p.get("kidId"));
        List<Object> keep = new ArrayList<>();
        for (Object o : Json.list(Json.tryParse(p.get("ids")))) {
            Catalogue.Item it = cat.items.get(Json.str(o));
            if (it == null || (type != null && !type.equals(it.type))) continue;
            if (k != null && k.rejects.containsKey(it.id)) continue;
            keep.add(it.id);
        }
        return ok(Json.obj("data", keep));
    }

    private List<Catalogue.Item> newItems(long since) {
        List<Catalogue.Item> l = new ArrayList<>();
        for (Catalogue.Item it : cat.items.values()) if (it.flags.contains("new") && it.created > since) l.add(it);
        l.sort((a, b) -> Long.compare(b.created, a.created));
        return l;
    }

    private List<Object> feed(Map<String, Object> kidsParams) {
        List<Object> kidsOut = new ArrayList<>();
        for (Map.Entry<String, Object> e : kidsParams.entrySet()) {
            Map<String, Object> prm = Json.map(e.getValue());
            Store.Kid k = store.kid(e.getKey());
            long shown = Catalogue.num(prm.get("displayedTime"), 0);
            boolean newer = !"end".equals(Json.str(prm.get("timeFrame")));
            int max = Catalogue.num(prm.get("maxItems"), 10);
            List<Object> feeds = new ArrayList<>();
            for (Catalogue.Item it : newItems(0)) {
                if (feeds.size() >= max) break;
                if (newer ? it.created <= shown : (shown > 0 && it.created >= shown)) continue;
                if (k != null && (k.ageYears() < it.ageFrom || k.ageYears() > it.ageTo || k.rejects.containsKey(it.id))) continue;
                feeds.add(Json.obj("itemID", it.id, "itemText", "New: " + it.name, "itemThumb", base + "/media/thumb/" + it.id + ".png",
                        "attrType", "new", "itemCreateDate", String.valueOf(it.created), "itemReferralType", it.type,
                        "itemStatus", 1, "addToNotification", Catalogue.def(Json.str(prm.get("addToNotification")), "0"),
                        "contentItem", itemJson(it, k)));
            }
            kidsOut.add(Json.obj("kidId", e.getKey(), "feeds", feeds));
        }
        return ok(kidsOut);
    }

    /**
     * Charges the premium plan that kidSubscriptionTypeID names (the plans screen sends the plan id),
     * else the item's own coins, and unlocks the item for the kid.
     */
    private List<Object> buyContent(Map<String, String> p) {
        Store.Kid k = store.kid(p.get("kidID"));
        Catalogue.Item it = cat.items.get(p.get("itemID"));
        if (k == null || it == null) return fail(SERVER_ERROR, "No such kid or item");
        int price = it.coins;
        for (Object o : it.premium ? cat.premiumPlans : new ArrayList<>()) {
            Map<String, Object> plan = Json.map(o);
            if (Json.str(plan.get("planId")).equals(p.get("kidSubscriptionTypeID"))) price = Catalogue.num(plan.get("price"), price);
        }
        synchronized (store) {
            if (!k.purchased.contains(it.id)) {
                if (k.coins < price) {
                    List<Object> r = fail(NOT_ENOUGH_COINS, "Not enough coins");
                    r.add(Json.obj("NewBalance", String.valueOf(k.coins)));
                    return r;
                }
                k.coins -= price;
                k.purchased.add(it.id);
            }
            return ok(Json.obj("NewBalance", String.valueOf(k.coins)));
        }
    }

    /**
     * The update offered when the asking app's package matches and its version code is lower, in
     * the fields parseOTAUpdateCheck reads; no payload when there is none.
     */
    private List<Object> otaUpdate(Map<String, String> p) {
        Map<String, Object> u = cat.otaUpdate;
        if (u != null && Json.str(u.get("packageName")) != null && Json.str(u.get("packageName")).equals(p.get("packageName"))
                && Catalogue.num(u.get("appVersionCode"), 0) > Catalogue.num(p.get("appVersionCode"), 0)) {
            String file = Catalogue.def(Json.str(u.get("fileUrl")), "");
            Map<String, Object> r = Json.obj("fileUrl", file.startsWith("/") ? base + file : file, "packageName", Json.str(u.get("packageName")),
                    "appVersionCode", Catalogue.num(u.get("appVersionCode"), 0), "referral", Catalogue.def(Json.str(u.get("referral")), ""),
                    "forceUpdate", "1".equals(Json.str(u.get("forceUpdate"))) ? "1" : "0",
                    "silentDownload", "1".equals(Json.str(u.get("silentDownload"))) ? "1" : "0");
            if (u.get("filezSize") != null) r.put("filezSize", Json.str(u.get("filezSize")));
            return ok(r);
        }
        return ok();
    }

    /**
     * /admin/ota, for tests on this machine: POST with form fields (packageName, appVersionCode,
     * fileUrl, forceUpdate, silentDownload, filezSize, referral) sets the update GetHasOTAUpdate
     * offers; DELETE (or a POST with no fields) clears it. Answers the update now set (or null).
     */
    /** Test-time setting of an account's status (POST /admin/user: email, userStatus; as the app reads it, 1 = active, 2 = pending, 3 = not verified). */
    String configureUser(Map<String, String> fields) {
        Store.Parent u = store.parentByEmail(fields.get("email"));
        if (u == null) return Json.write(Json.obj("success", false));
        if (fields.containsKey("userStatus")) u.userStatus = Integer.parseInt(fields.get("userStatus"));
        return Json.write(Json.obj("success", true, "userStatus", u.userStatus));
    }

    String configureOta(String method, Map<String, String> fields) {
        if (method.equals("DELETE") || (method.equals("POST") && fields.isEmpty())) cat.otaUpdate = null;
        else if (method.equals("POST")) cat.otaUpdate = new LinkedHashMap<>(fields);
        return Json.write(cat.otaUpdate);
    }

    /**
     * /admin/properties, for tests on this machine: a form-encoded POST sets app properties that the
     * catalogue names (e.g. show_interstitial_on_back_to_desktop=1), which getAppProperties serves
     * from then on; DELETE restores the catalogue's values. Answers the properties now served.
     */
    String configureProperties(String method, Map<String, String> fields) {
        if (method.equals("DELETE")) {
            cat.appProperties.clear();
            cat.appProperties.putAll(cat.catalogueAppProperties);
        } else if (method.equals("POST")) {
            if (!cat.appProperties.keySet().containsAll(fields.keySet())) return Json.write(Json.obj("success", false, "error", "unknown property"));
            cat.appProperties.putAll(fields);
        }
        return Json.write(Json.obj("success", true, "properties", cat.appProperties));
    }
}
