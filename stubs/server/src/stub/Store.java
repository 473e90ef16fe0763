// Stub server (stand-in for the app's backend): the in-memory store of accounts, kids, timers,
// likes, rejections, coins, purchases, sessions and received events. Fresh at every start;
// events are also appended to work/events.log.
package stub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.Period;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Store {

    public static final class Parent {
        String id, email, passwordHash, language, referral, sessionId;
        int userStatus = 1; // ACTIVE
        boolean verificationSent;
        /** Set on the parental page; ValidateUser sends it as isLanuchOnStartup. */
        boolean switchKidNeedsPassword;
        final List<String> kidIds = new ArrayList<>();
    }

    public static final class Kid {
        static final String[] FLAGS = {"isWall", "isWallNotification", "isFriends", "isApprovedApps", "isQuitWithPassword", "isBlockPhoneCalls"};
        String id, parentId, name, gender;
        long birthSeconds;
        List<String> languages = new ArrayList<>();
        int coins;
        boolean timerOn;
        String dailyLimit = "02:00", dayStart = "07:00", dayEnd = "21:00";
        /** The parent's on/off settings (FLAGS, as ValidateUser names them); all off at first, as in the app's KidData. */
        final Set<String> flagsOn = new HashSet<>();
        final Map<String, Long> likes = new LinkedHashMap<>();
        final Map<String, Long> rejects = new LinkedHashMap<>();
        final Set<String> purchased = new HashSet<>();

        int ageYears() {
            LocalDate born = Instant.ofEpochSecond(birthSeconds).atZone(ZoneOffset.UTC).toLocalDate();
            return Math.max(0, Period.between(born, LocalDate.now(ZoneOffset.UTC)).getYears());
        }
    }

    private final Map<String, Parent> parentsById = new HashMap<>();
    private final Map<String, Parent> parentsByEmail = new HashMap<>();
    private final Map<String, Parent> parentsBySession = new HashMap<>();
    final Map<String, Kid> kids = new HashMap<>();
    final Map<String, Integer> likeCounts = new HashMap<>();
    private final List<String> events = new ArrayList<>();
    private final Path eventsLog;
    private long nextParent = 1001, nextKid = 5001;
    private final SecureRandom random = new SecureRandom();

    Store(Path eventsLog) {
        this.eventsLog = eventsLog;
    }

    synchronized Parent parentByEmail(String email) {
        return email == null ? null : parentsByEmail.get(email.trim().toLowerCase());
    }

    synchronized Parent parent(String id) {
        return id == null ? null : parentsById.get(id);
    }

    synchronized Parent parentBySession(String session) {
        return session == null ? null : parentsBySession.get(session);
    }

    /** Creates the account; null when the email is taken. */
    synchronized Parent createParent(String email, String passwordHash, String language, String referral) {
        if (parentByEmail(email) != null) return null;
        Parent p = new Parent();
        p.id = String.valueOf(nextParent++);
        p.email = email.trim().toLowerCase();
        p.passwordHash = passwordHash;
        p.language = language == null || language.isEmpty() ? "en" : language;
        p.referral = referral;
        parentsById.put(p.id, p);
        parentsByEmail.put(p.email, p);
        newSession(p);
        return p;
    }

    synchronized String newSession(Parent p) {
        if (p.sessionId != null) parentsBySession.remove(p.sessionId);
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        p.sessionId = s.toString();
        parentsBySession.put(p.sessionId, p);
        return p.sessionId;
    }

    synchronized boolean removeParent(String id) {
        Parent p = parentsById.remove(id);
        if (p == null) return false;
        parentsByEmail.remove(p.email);
        if (p.sessionId != null) parentsBySession.remove(p.sessionId);
        for (String k : p.kidIds) kids.remove(k);
        return true;
    }

    synchronized Kid addKid(Parent p, String name, long birthSeconds, String gender, List<String> languages) {
        Kid k = new Kid();
        k.id = String.valueOf(nextKid++);
        k.parentId = p.id;
        k.name = name;
        k.birthSeconds = birthSeconds;
        k.gender = gender == null || gender.isEmpty() ? "all" : gender;
        k.languages = languages;
        kids.put(k.id, k);
        p.kidIds.add(k.id);
        return k;
    }

    synchronized Kid kid(String id) {
        return id == null ? null : kids.get(id);
    }

    synchronized List<Kid> kidsOf(Parent p) {
        List<Kid> l = new ArrayList<>();
        for (String id : p.kidIds) if (kids.containsKey(id)) l.add(kids.get(id));
        return l;
    }

    /** Sets (1) or clears (0) a kid's like of an item; returns the item's new like count. */
    synchronized int setLike(Kid k, String itemId, boolean like) {
        boolean had = k.likes.containsKey(itemId);
        if (like && !had) {
            k.likes.put(itemId, System.currentTimeMillis() / 1000);
            likeCounts.merge(itemId, 1, Integer::sum);
        } else if (!like && had) {
            k.likes.remove(itemId);
            likeCounts.merge(itemId, -1, Integer::sum);
        }
        return likeCounts.getOrDefault(itemId, 0);
    }

    synchronized void setReject(Kid k, String itemId, boolean reject) {
        if (reject) k.rejects.put(itemId, System.currentTimeMillis() / 1000);
        else k.rejects.remove(itemId);
    }

    synchronized void addEvents(String source, String json) {
        events.add(json);
        try {
            Files.write(eventsLog, (Instant.now() + " " + source + " " + json.replace('\n', ' ') + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException ignored) {
            // the in-memory list still holds them
        }
    }

    synchronized int eventCount() {
        return events.size();
    }
}
