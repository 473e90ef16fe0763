// Stub server: the plain pages and placeholder images it serves — catalogue item pages, the html
// video player page, the ad interstitial/loader pages, the parental control page, and solid-shape
// PNG placeholders for thumbnails, screenshots, categories and wallpapers.
package stub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;

public final class Pages {
    private final Catalogue cat;
    private final Store store;
    private final String base;
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();

    Pages(Catalogue cat, Store store, String base) {
        this.cat = cat;
        this.store = store;
        this.base = base;
    }

    static String esc(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    private static String page(String title, String head, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + esc(title) + "</title><style>body{font-family:sans-serif;background:#f4f6fb;color:#222;margin:16px}"
                + "a{color:#1a4fb0}.card{background:#fff;border-radius:8px;padding:12px;margin:8px 0}"
                + "button,input[type=submit]{background:#1a4fb0;color:#fff;border:0;border-radius:6px;padding:8px 14px}"
                + "table{border-collapse:collapse}td,th{border:1px solid #ccd;padding:6px;text-align:left}</style>"
                + head + "</head><body>" + body + "</body></html>";
    }

    /** A page for a catalogue path like /pages/game/g1.html; null when unknown. */
    String itemPage(String type, String id) {
        Catalogue.Item it = cat.items.get(id);
        if (it == null) return null;
        String thumb = base + "/media/thumb/" + esc(it.id) + ".png";
        switch (type) {
            case "video":
                return player(it);
            case "channel": {
                StringBuilder b = new StringBuilder("<h1>" + esc(it.name) + "</h1><p>" + esc(it.description) + "</p>");
                for (Catalogue.Item c : cat.items.values())
                    if (it.id.equals(c.upperItem)) b.append("<div class=card><a href=\"").append(esc(AppApi.contentUrl(base, c))).append("\">")
                            .append(esc(c.name)).append("</a></div>");
                return page(it.name, "", b.toString());
            }
            case "game":
                return page(it.name, "", "<h1>" + esc(it.name) + "</h1><p>" + esc(it.description) + " Tap the ball before it moves!</p>"
                        + "<p>Score: <b id=score>0</b> &middot; Time: <b id=time>30</b></p>"
                        + "<div id=field style=\"position:relative;height:300px;background:#fff;border-radius:8px\">"
                        + "<div id=ball style=\"position:absolute;width:48px;height:48px;border-radius:24px;background:#e8442e\"></div></div>"
                        + "<script>var s=0,t=30,b=document.getElementById('ball'),f=document.getElementById('field');"
                        + "function mv(){b.style.left=Math.random()*(f.clientWidth-48)+'px';b.style.top=Math.random()*252+'px';}"
                        + "b.onclick=function(){if(t>0){s++;document.getElementById('score').textContent=s;mv();}};mv();"
                        + "var iv=setInterval(function(){t--;document.getElementById('time').textContent=t;if(t<=0){clearInterval(iv);b.style.background='#999';}else mv();},1000);</script>");
            case "website": {
                StringBuilder b = new StringBuilder("<h1>" + esc(it.name) + "</h1><img src=\"" + thumb + "\" width=128 height=128><p>"
                        + esc(it.description) + "</p><h2>More sites</h2>");
                for (Catalogue.Item o : cat.items.values())
                    if ("website".equals(o.type) && !o.id.equals(it.id))
                        b.append("<div class=card><a href=\"").append(esc(AppApi.contentUrl(base, o))).append("\">").append(esc(o.name)).append("</a></div>");
                return page(it.name, "", b.toString());
            }
            case "app":
                return page(it.name, "", "<h1>" + esc(it.name) + "</h1><img src=\"" + thumb + "\" width=128 height=128><p>" + esc(it.description)
                        + "</p><p>Package: <code>" + esc(it.id) + "</code></p><p>Ages " + it.ageFrom + "&ndash;" + it.ageTo + "</p>");
            default:
                return null;
        }
    }

    /**
     * The html video player (getAppProperties html_video_player_url). A placeholder video: the poster
     * with a running clock. The app calls loadVideo/pauseVideo/resumeVideo/stopVideo/refreshVideo/
     * requestCurrentVideoTime and hears back through the DorlebexAndroid bridge; on load the page
     * tells the app it is ready (onViewReady), after which the app sends loadVideo.
     */
    String player(Catalogue.Item preload) {
        String auto = preload == null ? "" : ("loadVideo(" + Json.write(preload.id) + "," + Json.write(Json.write(Json.obj("videoId", preload.id,
                "title", preload.name, "duration", preload.duration, "poster", base + "/media/thumb/" + preload.id + ".png"))) + ");").replace("</", "<\\/");
        return page("Video player", "",
                "<h2 id=title>No video loaded</h2><img id=poster width=320 height=180 style=\"background:#333;display:block\">"
                        + "<progress id=bar value=0 max=1 style=\"width:320px\"></progress> <span id=clock>0</span>s"
                        + "<p><button onclick=resumeVideo()>Play</button> <button onclick=pauseVideo()>Pause</button> <button onclick=stopVideo()>Stop</button></p>"
                        + "<script>var A=window.DorlebexAndroid||{},cur=0,total=0,timer=null,cfg={};"
                        + "function call(n,v){try{if(A[n])A[n](v);}catch(e){}}"
                        + "function state(s){call('onStateChange',s);}"
                        + "function tick(){cur++;document.getElementById('clock').textContent=cur;document.getElementById('bar').value=cur;"
                        + "call('setVideoCurrentTime',cur);if(cur>=total){clearInterval(timer);timer=null;state(0);}}"
                        + "function loadVideo(id,conf){try{cfg=JSON.parse(conf);}catch(e){cfg={};}"
                        + "total=cfg.duration||30;cur=0;document.getElementById('title').textContent=cfg.title||id;"
                        + "if(cfg.poster)document.getElementById('poster').src=cfg.poster;document.getElementById('bar').max=total;"
                        + "call('setVideoTotalTime',total);resumeVideo();}"
                        + "function resumeVideo(){if(!timer&&total>0&&cur<total){timer=setInterval(tick,1000);state(1);}}"
                        + "function pauseVideo(){if(timer){clearInterval(timer);timer=null;state(2);}}"
                        + "function stopVideo(){pauseVideo();cur=0;state(-1);}"
                        + "function refreshVideo(){stopVideo();resumeVideo();}"
                        + "function requestCurrentVideoTime(){call('setVideoCurrentTime',cur);}"
                        + "window.onload=function(){if(A.onViewReady)A.onViewReady();" + auto + "};</script>");
    }

    /**
     * The bridge script the ad pages share: the page tells the SDK it is ready (onViewReady) once
     * loaded, and its close control calls the bridge's close (onInvokeCloseClick).
     */
    private static final String AD_BRIDGE = "<script>var A=window.DorlebexAndroid||{};"
            + "function closeAd(){if(A.onInvokeCloseClick)A.onInvokeCloseClick();}"
            + "window.addEventListener('load',function(){if(A.onViewReady)A.onViewReady();});</script>";
    private static final String CLOSE = "<p><button onclick=closeAd()>Close</button></p>";

    /**
     * The interstitial ad page (initSDK interstitialHTMLURL); ?item= picks the advertised item. When
     * the SDK hands it the waterfall row (loadContent) it answers whether it has an ad to show.
     */
    String interstitial(String itemId) {
        Catalogue.Item it = itemId == null ? null : cat.items.get(itemId);
        String head = AD_BRIDGE + "<script>function loadContent(style,row){if(A.notifyIsVastAdReady)A.notifyIsVastAdReady(" + (it != null) + ");}</script>";
        if (it == null) return page("Ad", head, "<h1>Ad</h1><p>Nothing to show.</p>" + CLOSE);
        String target = "app".equals(it.type) ? base + "/pages/app/" + it.id + ".html" : AppApi.contentUrl(base, it);
        return page("Ad: " + it.name, head, "<p style=\"color:#777\">Advertisement</p><h1>" + esc(it.name) + "</h1><img src=\"" + base + "/media/shot/"
                + esc(it.id) + ".png\" width=320 height=180><p>" + esc(it.description) + "</p><p><a href=\"" + esc(target) + "\">Open</a></p>" + CLOSE);
    }

    /**
     * The banner page (bannerStyle html_url): answers the SDK's alive check (check() through
     * onInvokeUrlResponse), loadBanner and showBanner (invokeJavaBannerLoad/Show), and hideBanner
     * or its close control with the bridge's close.
     */
    String banner() {
        StringBuilder b = new StringBuilder("<div id=banner style=\"font:16px sans-serif;padding:8px;background:#FFE082\">Dorlebex picks:");
        for (Catalogue.Item it : cat.items.values())
            if (it.flags.contains("promoted")) b.append(" <a href=\"").append(base).append("/sdk/interstitial.html?item=").append(esc(it.id)).append("\">")
                    .append(esc(it.name)).append("</a>");
        return page("Banner", "<style>body{margin:0}</style>" + AD_BRIDGE + "<script>function check(){A.onInvokeUrlResponse('ok');}"
                + "function loadBanner(p){A.invokeJavaBannerLoad(true,'');}"
                + "function showBanner(){document.body.style.visibility='visible';A.invokeJavaBannerShow(true,'');}"
                + "function hideBanner(){document.body.style.visibility='hidden';closeAd();}</script>",
                b.append(" <button onclick=closeAd()>x</button></div>").toString());
    }

    /** The html loader page (initSDK htmlLoaderDefaultURL): lists the ad items it would show. */
    String loader() {
        StringBuilder b = new StringBuilder("<h1>Ads</h1>");
        for (Catalogue.Item it : cat.items.values())
            if (it.flags.contains("promoted")) b.append("<div class=card><a href=\"").append(base).append("/sdk/interstitial.html?item=")
                    .append(esc(it.id)).append("\">").append(esc(it.name)).append("</a></div>");
        return page("Ads", AD_BRIDGE, b.append(CLOSE).toString());
    }

    /**
     * The report page (base + "/report", opened from an item's info): a plain form; a posted report
     * is stored (work/events.log, like the mails) and thanked for.
     */
    String report(Map<String, String> posted) {
        String note = "";
        if (posted != null) {
            String details = posted.getOrDefault("details", "").trim();
            if (!details.isEmpty()) {
                store.addEvents("report", Json.write(Json.obj("reason", posted.get("reason"), "details", details)));
                return page("Report", "", "<h1>Thank you</h1><p>Your report was sent.</p>");
            }
            note = "<p style=\"color:#b00\">Please tell us what is wrong.</p>";
        }
        return page("Report", "", "<h1>Report a problem</h1>" + note + "<form method=post class=card><p>What is wrong?<br><select name=reason>"
                + "<option>Not for kids</option><option>Does not work</option><option>Other</option></select></p>"
                + "<p>Tell us more<br><textarea name=details rows=4 cols=30></textarea></p><input type=submit value=Send></form>");
    }

    /** The terms of use (/terms) and privacy policy (/privacy) pages. */
    String legal(boolean terms) {
        return terms ? page("Terms of use", "", "<h1>Terms of use</h1><p>This test server stands in for the launcher's backend. "
                + "The launcher is for children, set up and managed by a parent in the parents' area.</p>")
                : page("Privacy policy", "", "<h1>Privacy policy</h1><p>This test server keeps accounts, kids' settings, likes and "
                + "purchases in memory until it stops, and writes received events and reports to its local log. Nothing is shared.</p>");
    }

    /**
     * The parental control page. The parent is known by sessionID (the one ValidateUser/CreateAccount
     * answered), or by parentEmail + parentPassword (md5(email+password) as the app sends it in its
     * Authorization header, or the plain password from the login form), or by userId + pswdAdmin.
     * Shows the parent's kids and their settings; action=setTimer changes a kid's timer (daily limit HH:MM) and on/off settings
     * (isBlockPhoneCalls, isQuitWithPassword, ... = 1/0), action=setParent the parent's
     * isLanuchOnStartup (switching kid needs the password), which ValidateUser returns. Each kid's
     * "Manage apps" control opens the app's apps manager (bridge Android.displayAppsManager(kidId)).
     */
    String parental(Map<String, String> p) {
        Store.Parent u = store.parentBySession(p.get("sessionID"));
        String email = p.get("parentEmail"), pw = p.get("parentPassword");
        if (u == null && email != null && pw != null) {
            Store.Parent c = store.parentByEmail(email);
            if (c != null && (c.passwordHash.equals(pw) || c.passwordHash.equals(AppApi.md5(email + pw)))) u = c;
        }
        String uid = p.containsKey("userId") ? p.get("userId") : p.get("userID");
        if (u == null && uid != null && p.get("pswdAdmin") != null) {
            Store.Parent c = store.parent(uid);
            if (c != null && c.passwordHash.equals(p.get("pswdAdmin"))) u = c;
        }
        if (u == null) {
            String msg = email != null ? "<p style=\"color:#b00\">Incorrect email or password.</p>" : "";
            return page("Parents", "", "<h1>Parental control</h1>" + msg + "<form method=post class=card>"
                    + "<p>Email<br><input name=parentEmail type=email value=\"" + esc(email) + "\"></p>"
                    + "<p>Password<br><input name=parentPassword type=password></p><input type=submit value=\"Sign in\"></form>");
        }
        String session = u.sessionId != null ? u.sessionId : store.newSession(u);
        String note = "";
        if ("setParent".equals(p.get("action"))) {
            if (p.containsKey("isLanuchOnStartup")) u.switchKidNeedsPassword = !"0".equals(p.get("isLanuchOnStartup"));
            note = "<p style=\"color:#070\">Saved for " + esc(u.email) + ".</p>";
        } else if ("setTimer".equals(p.get("action"))) {
            Store.Kid k = store.kid(p.get("kidId"));
            if (k == null || !u.id.equals(k.parentId)) {
                note = "<p style=\"color:#b00\">No such kid.</p>";
            } else {
                String limit = hhmm(p.get("dailyTimeLimit")), start = hhmm(p.get("dailyStartTimeLimit")), end = hhmm(p.get("dailyEndTimeLimit"));
                if ((p.containsKey("dailyTimeLimit") && limit == null) || (p.containsKey("dailyStartTimeLimit") && start == null)
                        || (p.containsKey("dailyEndTimeLimit") && end == null)) {
                    note = "<p style=\"color:#b00\">Times must be HH:MM (or minutes for the daily limit).</p>";
                } else {
                    synchronized (store) {
                        if (limit != null) k.dailyLimit = limit;
                        if (start != null) k.dayStart = start;
                        if (end != null) k.dayEnd = end;
                        k.timerOn = p.containsKey("isTimer") ? !"0".equals(p.get("isTimer")) : k.timerOn;
                        for (String f : Store.Kid.FLAGS) {
                            if (!p.containsKey(f)) continue;
                            if ("0".equals(p.get(f))) k.flagsOn.remove(f);
                            else k.flagsOn.add(f);
                        }
                    }
                    note = "<p style=\"color:#070\">Saved for " + esc(k.name) + ".</p>";
                }
            }
        }
        StringBuilder b = new StringBuilder("<h1>Parental control</h1><p>" + esc(u.email) + "</p>" + note
                + "<form method=post class=card><input type=hidden name=sessionID value=\"" + esc(session) + "\">"
                + "<input type=hidden name=action value=setParent><input type=hidden name=isLanuchOnStartup value=0>"
                + "<label><input type=checkbox name=isLanuchOnStartup value=1" + (u.switchKidNeedsPassword ? " checked" : "")
                + "> Switching kid needs the password</label> <input type=submit value=Save></form>");
        List<Store.Kid> kids = store.kidsOf(u);
        if (kids.isEmpty()) b.append("<p>No kids yet.</p>");
        for (Store.Kid k : kids) {
            b.append("<form method=post class=card><h2>").append(esc(k.name)).append("</h2>")
                    .append("<p>Age ").append(k.ageYears()).append(" &middot; gender ").append(esc(k.gender))
                    .append(" &middot; languages ").append(esc(String.join(", ", k.languages))).append(" &middot; coins ").append(k.coins)
                    .append(" &middot; liked items ").append(k.likes.size()).append("</p>")
                    .append("<input type=hidden name=sessionID value=\"").append(esc(session)).append("\">")
                    .append("<input type=hidden name=action value=setTimer><input type=hidden name=kidId value=\"").append(esc(k.id)).append("\">")
                    .append("<input type=hidden name=isTimer value=0>")
                    .append("<p><label><input type=checkbox name=isTimer value=1").append(k.timerOn ? " checked" : "").append("> Timer on</label></p>")
                    .append(flagBoxes(k))
                    .append("<p>Daily time limit <input name=dailyTimeLimit size=5 value=\"").append(esc(k.dailyLimit)).append("\"></p>")
                    .append("<p>Allowed from <input name=dailyStartTimeLimit size=5 value=\"").append(esc(k.dayStart))
                    .append("\"> to <input name=dailyEndTimeLimit size=5 value=\"").append(esc(k.dayEnd)).append("\"></p>")
                    .append("<input type=submit value=Save> <button type=button onclick=\"if(window.Android)Android.displayAppsManager('")
                    .append(esc(k.id)).append("')\">Manage apps</button></form>");
        }
        return page("Parents", "", b.toString());
    }

    private static final String[] FLAG_LABELS = {"Wall", "Wall notifications", "Friends", "Downloading apps needs the password",
            "Quitting needs the password", "Block phone calls"};

    /** One checkbox per kid setting (a hidden 0 first, so an unticked box turns it off). */
    private static String flagBoxes(Store.Kid k) {
        StringBuilder b = new StringBuilder("<p>");
        for (int i = 0; i < Store.Kid.FLAGS.length; i++) {
            String f = Store.Kid.FLAGS[i];
            b.append("<input type=hidden name=").append(f).append(" value=0><label><input type=checkbox name=").append(f)
                    .append(" value=1").append(k.flagsOn.contains(f) ? " checked" : "").append("> ").append(FLAG_LABELS[i]).append("</label><br>");
        }
        return b.append("</p>").toString();
    }

    /** "HH:MM" (00:00-23:59) as is, or a number of minutes turned into HH:MM; null when neither. */
    static String hhmm(String v) {
        if (v == null) return null;
        v = v.trim();
        if (v.matches("\\d{1,2}:\\d{2}")) {
            String[] hm = v.split(":");
            int h = Integer.parseInt(hm[0]), m = Integer.parseInt(hm[1]);
            return h < 24 && m < 60 ? String.format("%02d:%02d", h, m) : null;
        }
        if (v.matches("\\d{1,4}")) {
            int min = Integer.parseInt(v);
            return min < 24 * 60 ? String.format("%02d:%02d", min / 60, min % 60) : null;
        }
        return null;
    }

    /** A placeholder PNG for /media/{thumb,shot,category,wallpaper}/<id>.png; null when unknown. */
    byte[] image(String kind, String id) throws Exception {
        int w, h;
        switch (kind) {
            case "thumb": w = 256; h = 256; break;
            case "shot": w = 640; h = 360; break;
            case "category": w = 128; h = 128; break;
            case "wallpaper": w = 720; h = 1280; break;
            default: return null;
        }
        boolean known = "category".equals(kind) ? cat.categories.containsKey(id) : cat.items.containsKey(id);
        if (!known && !"thumb".equals(kind)) return null;
        String key = kind + "/" + id;
        byte[] cached = images.get(key);
        if (cached != null) return cached;
        Catalogue.Item it = cat.items.get(id);
        String type = it == null ? "category" : it.type;
        float hue = (id.hashCode() & 0xffff) / 65535f;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.getHSBColor(hue, 0.55f, 0.85f));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.getHSBColor(hue, 0.25f, 1f));
        int s = Math.min(w, h) / 2, x = (w - s) / 2, y = (h - s) / 2;
        switch (type) {
            case "video": g.fillPolygon(new int[]{x, x, x + s}, new int[]{y, y + s, y + s / 2}, 3); break;
            case "game": g.fillOval(x, y, s, s); break;
            case "website": g.fillRect(x, y, s, s); break;
            case "app": g.fillRoundRect(x, y, s, s, s / 3, s / 3); break;
            default: g.fillRect(x, y + s / 3, s, s / 3);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        images.put(key, out.toByteArray());
        return out.toByteArray();
    }
}
