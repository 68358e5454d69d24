// Part of the portal server stand-in (see PortalServer): the portal's state, kept in memory, and
// its 47 SOAP operations (accounts, profiles and follows, private mail, footsies, endorsements and
// comments, rankings, searches, news feed, counters, backups and reading metadata). Replies use the
// layouts the app's WebServiceUtil parses: "R" text, or one <return> with the flag first, last or
// by name. Codes: "0" ok, "8" failure, "9" bad login, "1" nickname taken, "2" mail already
// registered, "7" forbidden follow change.
package standin;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class Portal {
    static final class User {
        String mail, userName, password, gender, phone, headUrl, rootCap = "", contacts = "";
        long registered, lastLogout;
    }

    static final class Follow {
        String from, to;
        long time;
        boolean seen;
    }

    static final class Resource {
        String id, name, flag, author = "", cover = "", sharedBy, shareMails = "";
        long time;
        boolean hasFile;
    }

    static final class Comment {
        String author, text;
        long time;
    }

    static final class Endorse {
        String id, author, resourceId, resourceName, resourceFlag, txt, endorse, paragraph, sequence;
        boolean shared;
        Set<String> recipients = new HashSet<String>();
        Set<String> seenBy = new HashSet<String>();
        List<Comment> comments = new ArrayList<Comment>();
        long time;

        boolean isPublic() {
            return shared && recipients.isEmpty();
        }
    }

    static final class Mail {
        String id, thread, from, to, body;
        long time;
        boolean read;
        Set<String> deletedFor = new HashSet<String>();
    }

    static final class Footsie {
        int id;
        String from, to, body;
        long time;
        boolean read;
    }

    static final class Backup {
        String resourceId, name, flag, url;
    }

    static final class Meta {
        String progress = "0|0|0%", first = "", last = "";
    }

    private final String base;
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final List<Follow> follows = new ArrayList<Follow>();
    private final Map<String, Resource> resources = new LinkedHashMap<String, Resource>();
    private final Map<String, Endorse> endorses = new LinkedHashMap<String, Endorse>();
    private final List<Mail> mails = new ArrayList<Mail>();
    private final List<Footsie> footsies = new ArrayList<Footsie>();
    private final Map<String, Map<String, Backup>> backups = new HashMap<String, Map<String, Backup>>();
    private final Map<String, Meta> metas = new HashMap<String, Meta>();
    private final List<String> filterPhones = Arrays.asList("1065");
    private int nextId = 1;
    private long lastTime;

    Portal(String base) {
        this.base = base;
    }

    String base() {
        return base;
    }

    /** Strictly increasing epoch milliseconds, so "newest first" is well defined. */
    private long now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String s(String v) {
        return v == null ? "" : v;
    }

    // ---------------------------------------------------------------- dispatch

    /** Runs one operation; returns its reply (an El "return" or the R text), null if unknown. */
    synchronized Object call(String op, Map<String, String> p) {
        switch (op) {
            case "register": return register(p);
            case "uploadRootCap": return uploadRootCap(p);
            case "login": return login(p);
            case "getPassword": return users.containsKey(s(p.get("mailId"))) ? "0" : "9";
            case "updateLogoutTime": return updateLogoutTime(p);
            case "uploadContact": return uploadContact(p);
            case "getProfile": return getProfile(p);
            case "getOthersProfile": return getOthersProfile(p);
            case "editProfile": return editProfile(p);
            case "getAttentions": return followList(p, true);
            case "getFuns": return followList(p, false);
            case "addAttention": return addAttention(p);
            case "deleAttention": return deleAttention(p);
            case "getMyAllFans": return getMyAllFans(p);
            case "userSearch": return userSearch(p);
            case "welcome": return welcome();
            case "getFilterPhones": return getFilterPhones();
            case "getLastestNumber": return getLastestNumber(p);
            case "getCollectionLastestNumber": return getCollectionLastestNumber(p);
            case "getNotificationLastestNumber": return getNotificationLastestNumber(p);
            case "getFootsieCounts": return getFootsieCounts(p);
            case "getFootsieDatas": return getFootsieDatas(p);
            case "sendFootsie": return sendFootsie(p);
            case "sendReadFootsieList": return sendReadFootsieList(p);
            case "writePrivateMail": return writePrivateMail(p);
            case "getPrivateMails": return getPrivateMails(p);
            case "getPrivateMailDetail": return getPrivateMailDetail(p);
            case "delePrivateMail": return delePrivateMail(p);
            case "uploadEndorse": return uploadEndorse(p);
            case "deleEndorse": return deleEndorse(p);
            case "uploadComment": return uploadComment(p);
            case "getEndorseComments": return getEndorseComments(p);
            case "getShares": return getShares(p);
            case "getEbookEndorse": return aimedEndorses(p, "1");
            case "getMobileNewsEndorse": return aimedEndorses(p, "0");
            case "specificSourceEndorses": return specificSourceEndorses(p);
            case "keySearch": return keySearch(p);
            case "rankEndorse": return rankEndorse(p);
            case "rankResource": return rankResource(p);
            case "rank": return rank(p);
            case "getNews": return getNews(p);
            case "resourceSearch": return resourceSearch(p);
            case "getBackupEBooks": return getBackups(p, "1");
            case "getBackupMobileNews": return getBackups(p, "0");
            case "deleBackup": return deleBackup(p);
            case "writeReadMetaData": return writeReadMetaData(p);
            case "getReadMetaData": return getReadMetaData(p);
            default:
                // backResource's operation is named by its caller: any other operation carrying
                // exactly mailId, password and resourceId asks which resources to back up.
                if (p.keySet().equals(new HashSet<String>(Arrays.asList("mailId", "password", "resourceId")))) {
                    return backResource(p);
                }
                return null;
        }
    }

    // ---------------------------------------------------------------- helpers

    /** The user whose mailId and password (the MD5 token, or what register stored) match, or null. */
    User auth(Map<String, String> p) {
        User u = users.get(s(p.get("mailId")));
        String pw = p.get("password");
        if (u == null || pw == null) {
            return null;
        }
        return pw.equals(u.password) || pw.equals(md5(u.password)) ? u : null;
    }

    private static El flagOnly(String flag) {
        return El.node("return").add("flag", flag);
    }

    private static int page(Map<String, String> p) {
        try {
            return Math.max(1, Integer.parseInt(s(p.get("page")).trim()));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private static <T> List<T> slice(List<T> all, int page, int size) {
        int from = Math.min(all.size(), (page - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    /** Flag first, then the items (layout F1). */
    private static El flagFirst(List<El> items) {
        El r = flagOnly("0");
        for (El i : items) {
            r.add(i);
        }
        return r;
    }

    /** Items, then the flag last (layout FL). */
    private static El flagLast(List<El> items) {
        El r = El.node("return");
        for (El i : items) {
            r.add(i);
        }
        return r.add("flag", "0");
    }

    private String userName(String mail) {
        User u = users.get(mail);
        return u == null ? "" : u.userName;
    }

    private String headUrl(String mail) {
        User u = users.get(mail);
        return u == null ? base + "/files/default/head.png" : u.headUrl;
    }

    String resourceUrl(String resourceId) {
        return resourceId == null || resourceId.isEmpty() ? "" : base + "/files/res/" + PortalServer.pathEscape(resourceId);
    }

    private String cover(Resource r) {
        return r.cover.isEmpty() ? base + "/files/default/cover.png" : r.cover;
    }

    private boolean follows(String from, String to) {
        for (Follow f : follows) {
            if (f.from.equals(from) && f.to.equals(to)) {
                return true;
            }
        }
        return false;
    }

    private List<Follow> followsWhere(String from, String to) {
        List<Follow> out = new ArrayList<Follow>();
        for (Follow f : follows) {
            if ((from == null || f.from.equals(from)) && (to == null || f.to.equals(to))) {
                out.add(f);
            }
        }
        return out;
    }

    private static <T> List<T> newestFirst(List<T> list, Comparator<T> byTime) {
        Collections.sort(list, Collections.reverseOrder(byTime));
        return list;
    }

    private static final Comparator<Endorse> ENDORSE_TIME = new Comparator<Endorse>() {
        public int compare(Endorse a, Endorse b) {
            return Long.compare(a.time, b.time);
        }
    };

    /** Endorsements the viewer may see: public ones, targeted ones naming the viewer, and the viewer's own. */
    private boolean visible(Endorse e, String viewer) {
        return e.isPublic() || e.author.equals(viewer) || (e.shared && e.recipients.contains(viewer));
    }

    private List<Endorse> endorsesWhere(java.util.function.Predicate<Endorse> test) {
        List<Endorse> out = new ArrayList<Endorse>();
        for (Endorse e : endorses.values()) {
            if (test.test(e)) {
                out.add(e);
            }
        }
        return newestFirst(out, ENDORSE_TIME);
    }

    private String resourceUrlOf(Endorse e) {
        return resourceUrl(e.resourceId);
    }

    /** An endorsement in the getShares form (also getEbookEndorse, getMobileNewsEndorse). */
    private El shareItem(Endorse e, String avatarField) {
        return El.node("item").add("endorseId", e.id).add("resourceId", e.resourceId)
                .add("resourceUrl", resourceUrlOf(e)).add("resourceFlag", e.resourceFlag)
                .add("name", e.resourceName).add("userName", userName(e.author)).add("mail", e.author)
                .add(avatarField, headUrl(e.author)).add("txt", e.txt).add("paragraph", e.paragraph)
                .add("sequence", e.sequence).add("endorse", e.endorse).add("time", e.time)
                .add("commentNum", e.comments.size());
    }

    /** An endorsement in the keySearch / resourceSearch form. */
    private El searchItem(Endorse e) {
        return El.node("item").add("endorseId", e.id).add("resourceId", e.resourceId)
                .add("resourceUrl", resourceUrlOf(e)).add("resourceFlag", e.resourceFlag)
                .add("resourceName", e.resourceName).add("endorserName", userName(e.author))
                .add("endorserMail", e.author).add("headUrl", headUrl(e.author))
                .add("resourceContent", e.txt).add("resourceParagraph", e.paragraph)
                .add("resourceSequence", e.sequence).add("endorseContent", e.endorse)
                .add("endorseTime", e.time).add("commentNum", e.comments.size());
    }

    private int publicEndorseCount(String resourceId) {
        int n = 0;
        for (Endorse e : endorses.values()) {
            if (e.isPublic() && e.resourceId.equals(resourceId)) {
                n++;
            }
        }
        return n;
    }

    private List<Resource> resourcesWithFile() {
        List<Resource> out = new ArrayList<Resource>();
        for (Resource r : resources.values()) {
            if (r.hasFile) {
                out.add(r);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- accounts

    private String register(Map<String, String> p) {
        String mail = s(p.get("mail")).trim();
        String name = s(p.get("userName")).trim();
        if (mail.isEmpty() || name.isEmpty() || p.get("password") == null) {
            return "8";
        }
        if (users.containsKey(mail)) {
            return "2";
        }
        if (nameTaken(name, null)) {
            return "1";
        }
        User u = new User();
        u.mail = mail;
        u.userName = name;
        u.password = p.get("password");
        u.gender = "0".equals(p.get("gender")) ? "0" : "1";
        u.phone = s(p.get("phoneNumber"));
        u.headUrl = base + "/files/default/head.png";
        u.registered = now();
        users.put(mail, u);
        return "0";
    }

    private boolean nameTaken(String name, User except) {
        for (User u : users.values()) {
            if (u != except && u.userName.equals(name)) {
                return true;
            }
        }
        return false;
    }

    private String uploadRootCap(Map<String, String> p) {
        User u = auth(p);
        if (u == null) {
            return "9";
        }
        u.rootCap = s(p.get("rootCap"));
        return "0";
    }

    private String login(Map<String, String> p) {
        User u = auth(p);
        if (u == null) {
            return "9";
        }
        return u.rootCap + "^" + base + "/uri/";
    }

    private String updateLogoutTime(Map<String, String> p) {
        User u = auth(p);
        if (u == null) {
            return "9";
        }
        u.lastLogout = now();
        return "0";
    }

    private String uploadContact(Map<String, String> p) {
        User u = auth(p);
        if (u == null) {
            return "9";
        }
        u.contacts = s(p.get("contacts"));
        return "0";
    }

    /** Replaces a user's avatar (the HTTP portrait upload). */
    synchronized boolean setHead(Map<String, String> p, String url) {
        User u = auth(p);
        if (u == null) {
            return false;
        }
        u.headUrl = url;
        return true;
    }

    // ---------------------------------------------------------------- profiles and follows

    private int threadCount(String mail) {
        return threadsOf(mail).size();
    }

    private El getProfile(Map<String, String> p) {
        User u = auth(p);
        if (u == null) {
            return flagOnly("9");
        }
        return flagOnly("0").add("userName", u.userName).add("gender", u.gender).add("headUrl", u.headUrl)
                .add("phoneNumber", u.phone).add("attentionnum", followsWhere(u.mail, null).size())
                .add("funnum", followsWhere(null, u.mail).size()).add("mailnum", threadCount(u.mail))
                .add("sharenum", endorsesWhere(e -> e.author.equals(u.mail)).size());
    }

    private El getOthersProfile(Map<String, String> p) {
        User me = auth(p);
        if (me == null) {
            return flagOnly("9");
        }
        User o = users.get(s(p.get("toId")));
        if (o == null) {
            return flagOnly("8");
        }
        return flagOnly("0").add("userName", o.userName).add("gender", o.gender)
                .add("isAttention", follows(me.mail, o.mail) ? "1" : "0").add("headUrl", o.headUrl)
                .add("attentionnum", followsWhere(o.mail, null).size())
                .add("funnum", followsWhere(null, o.mail).size())
                .add("sharenum", endorsesWhere(e -> e.author.equals(o.mail) && visible(e, me.mail)).size());
    }

    private String editProfile(Map<String, String> p) {
        User u = auth(p);
        if (u == null) {
            return "9";
        }
        String name = s(p.get("userName")).trim();
        if (name.isEmpty()) {
            return "8";
        }
        if (nameTaken(name, u)) {
            return "1";
        }
        u.userName = name;
        u.gender = "0".equals(p.get("gender")) ? "0" : "1";
        u.phone = s(p.get("phoneNumber"));
        if (!s(p.get("headUrl")).isEmpty()) {
            u.headUrl = p.get("headUrl");
        }
        return "0";
    }

    /** getAttentions (whom toId follows) and getFuns (who follows toId), 10 a page, newest first. */
    private El followList(Map<String, String> p, boolean attentions) {
        User me = auth(p);
        if (me == null) {
            return flagOnly("9");
        }
        String toId = s(p.get("toId"));
        List<Follow> all = attentions ? followsWhere(toId, null) : followsWhere(null, toId);
        newestFirst(all, Comparator.comparingLong(f -> f.time));
        List<El> items = new ArrayList<El>();
        for (Follow f : slice(all, page(p), 10)) {
            String who = attentions ? f.to : f.from;
            items.add(El.node("item").add("userName", userName(who)).add("mail", who)
                    .add("headUrl", headUrl(who)).add("isAttention", follows(me.mail, who) ? "1" : "0"));
            if (!attentions && toId.equals(me.mail)) {
                f.seen = true;
            }
        }
        return flagLast(items);
    }

    private String addAttention(Map<String, String> p) {
        User me = auth(p);
        if (me == null) {
            return "9";
        }
        String to = s(p.get("toId"));
        if (to.equals(me.mail) || !users.containsKey(to) || follows(me.mail, to)) {
            return "7";
        }
        Follow f = new Follow();
        f.from = me.mail;
        f.to = to;
        f.time = now();
        follows.add(f);
        return "0";
    }

    private String deleAttention(Map<String, String> p) {
        User me = auth(p);
        if (me == null) {
            return "9";
        }
        List<Follow> edge = followsWhere(me.mail, s(p.get("toId")));
        if (edge.isEmpty()) {
            return "7";
        }
        follows.removeAll(edge);
        return "0";
    }

    private El getMyAllFans(Map<String, String> p) {
        User me = auth(p);
        if (me == null) {
            return flagOnly("9");
        }
        List<El> items = new ArrayList<El>();
        for (Follow f : followsWhere(null, me.mail)) {
            items.add(El.node("item").add("fanUserName", userName(f.from)).add("fanUserMail", f.from));
        }
        return flagLast(items);
    }

    private El userSearch(Map<String, String> p) {
        if (auth(p) == null) {
            return flagOnly("9");
        }
        String key = s(p.get("name")).trim().toLowerCase(Locale.ROOT);
        List<User> hits = new ArrayList<User>();
        for (User u : users.values()) {
            if (u.userName.toLowerCase(Locale.ROOT).contains(key)) {
                hits.add(u);
            }
        }
        List<El> items = new ArrayList<El>();
        for (User u : slice(hits, page(p), 15)) {
            items.add(El.node("item").add("userName", u.userName).add("mail", u.mail).add("headUrl", u.headUrl)
                    .add("funnum", followsWhere(null, u.mail).size()));
        }
        return flagFirst(items);
    }

    private El welcome() {
        List<User> all = new ArrayList<User>(users.values());
        newestFirst(all, Comparator.comparingLong(u -> u.registered));
        List<El> items = new ArrayList<El>();
        for (User u : slice(all, 1, 15)) {
            items.add(El.node("item").add("mail", u.mail).add("userName", u.userName).add("time", u.registered)
                    .add("headUrl", u.headUrl));
        }
        return flagFirst(items);
    }

    private El getFilterPhones() {
        El r = El.node("return");
        for (String phone : filterPhones) {
            r.add("item", phone);
        }
        return r.add("flag", "0");
    }

    // ---------------------------------------------------------------- counters

    private List<Endorse> unseenAimed(String mail, String flag) {
        return endorsesWhere(e -> e.shared && e.recipients.contains(mail) && !e.seenBy.contains(mail)
                && (flag == null || flag.equals(e.resourceFlag)));
    }

    private int newFans(String mail) {
        int n = 0;
        for (Follow f : followsWhere(null, mail)) {
            n += f.seen ? 0 : 1;
        }
        return n;
    }

    private int unreadMails(String mail) {
        int n = 0;
        for (Mail m : mails) {
            n += m.to.equals(mail) && !m.read && !m.deletedFor.contains(mail) ? 1 : 0;
        }
        return n;
    }

    private El getLastestNumber(Map<String, String> p) {
        User u = auth(p);
        if (u == null) {
            return flagOnly("9");
        }
        El r = flagOnly("0");
        for (Endorse e : unseenAimed(u.mail, null)) {
            r.add(El.node("item").add("name", e.resourceName).add("endorseFlag", e.resourceFlag)
                    .add("endorse", e.endorse).add("userName", userName(e.author)));
        }
        return r.add("ebookEndorseNum", unseenAimed(u.mail, "1").size())
                .add("mobilenewsEndorseNum", unseenAimed(u.mail, "0").size())
                .add("funNum", newFans(u.mail)).add("privatemailNum", unreadMails(u.mail))
                .add("userName", u.userName);
    }

    private El getCollectionLastestNumber(Map<String, String> p) {
        User u = auth(p);
        if (u == null) {
            return flagOnly("9");
        }
        return flagOnly("0").add("ebookEndorseNum", unseenAimed(u.mail, "1").size())
                .add("mobilenewsEndorseNum", unseenAimed(u.mail, "0").size());
    }

    private El getNotificationLastestNumber(Map<String, String> p) {
        User u = auth(p);
        if (u == null) {
            return flagOnly("9");
        }
        return flagOnly("0").add("funNum", newFans(u.mail)).add("privatemailNum", unreadMails(u.mail));
    }

    // ---------------------------------------------------------------- footsies

    private List<Footsie> unreadFootsies(String mail) {
        List<Footsie> out = new ArrayList<Footsie>();
        for (Footsie f : footsies) {
            if (f.to.equals(mail) && !f.read) {
                out.add(f);
            }
        }
        return out;
    }

    private El getFootsieCounts(Map<String, String> p) {
        User u = auth(p);
        return u == null ? flagOnly("9") : flagOnly("0").add("footsie", unreadFootsies(u.mail).size());
    }

    private El getFootsieDatas(Map<String, String> p) {
        User u = auth(p);
        if (u == null) {
            return flagOnly("9");
        }
        List<El> items = new ArrayList<El>();
        for (Footsie f : unreadFootsies(u.mail)) {
            items.add(El.node("item").add("userFootsieID", f.id).add("fromUserName", userName(f.from))
                    .add("fromUserHeadUrl", headUrl(f.from)).add("fromMail", f.from).add("mailBody", f.body)
                    .add("mailTime", f.time));
        }
        return flagFirst(items);
    }

    private String sendFootsie(Map<String, String> p) {
        User u = auth(p);
        if (u == null) {
            return "9";
        }
        if (!users.containsKey(s(p.get("toId")))) {
            return "8";
        }
        Footsie f = new Footsie();
        f.id = nextId++;
        f.from = u.mail;
        f.to = p.get("toId");
        f.body = s(p.get("body"));
        f.time = now();
        footsies.add(f);
        return "0";
    }

    private String sendReadFootsieList(Map<String, String> p) {
        User u = auth(p);
        if (u == null) {
            return "9";
        }
        Set<String> ids = new HashSet<String>(Arrays.asList(s(p.get("idList")).split("[,^|;\\s]+")));
        for (Footsie f : footsies) {
            if (f.to.equals(u.mail) && ids.contains(String.valueOf(f.id))) {
                f.read = true;
            }
        }
        return "0";
    }

    // ---------------------------------------------------------------- private mail

    /** The user's threads (id -> its messages the user still sees, oldest first). */
    private Map<String, List<Mail>> threadsOf(String mail) {
        Map<String, List<Mail>> out = new LinkedHashMap<String, List<Mail>>();
        for (Mail m : mails) {
            if ((m.from.equals(mail) || m.to.equals(mail)) && !m.deletedFor.contains(mail)) {
                out.computeIfAbsent(m.thread, k -> new ArrayList<Mail>()).add(m);
            }
        }
        return out;
    }

    private String writePrivateMail(Map<String, String> p) {
        User u = auth(p);
        if (u == null) {
            return "9";
        }
        String to = s(p.get("toId"));
        String thread = null;
        for (Mail m : mails) {
            if (m.thread.equals(s(p.get("parentId"))) && (m.from.equals(u.mail) || m.to.equals(u.mail))) {
                thread = m.thread;
                if (to.equals(u.mail)) {
                    to = m.from.equals(u.mail) ? m.to : m.from;
                }
            }
        }
        if (!users.containsKey(to) || to.equals(u.mail)) {
            return "8";
        }
        Mail m = new Mail();
        m.id = "m" + nextId++;
        m.thread = thread != null ? thread : "t" + nextId++;
        m.from = u.mail;
        m.to = to;
        m.body = s(p.get("body"));
        m.time = now();
        mails.add(m);
        return "0";
    }

    private El mailItem(String id, String who, Mail m) {
        return El.node("item").add("privateMailId", id).add("fromUserName", userName(who))
                .add("fromUserHeadUrl", headUrl(who)).add("fromMail", who).add("mailBody", m.body)
                .add("mailTime", m.time);
    }

    private El getPrivateMails(Map<String, String> p) {
        User u = auth(p);
        if (u == null) {
            return flagOnly("9");
        }
        List<List<Mail>> threads = new ArrayList<List<Mail>>(threadsOf(u.mail).values());
        newestFirst(threads, Comparator.comparingLong(t -> t.get(t.size() - 1).time));
        List<El> items = new ArrayList<El>();
        for (List<Mail> t : slice(threads, page(p), 10)) {
            Mail last = t.get(t.size() - 1);
            String other = last.from.equals(u.mail) ? last.to : last.from;
            items.add(mailItem(last.thread, other, last).add("dialogNum", t.size()));
        }
        return flagFirst(items);
    }

    private El getPrivateMailDetail(Map<String, String> p) {
        User u = auth(p);
        if (u == null) {
            return flagOnly("9");
        }
        List<Mail> t = threadsOf(u.mail).get(s(p.get("parentPrivateMailId")));
        List<El> items = new ArrayList<El>();
        for (Mail m : t == null ? new ArrayList<Mail>() : t) {
            items.add(mailItem(m.id, m.from, m));
            if (m.to.equals(u.mail)) {
                m.read = true;
            }
        }
        return flagFirst(items);
    }

    private String delePrivateMail(Map<String, String> p) {
        User u = auth(p);
        if (u == null) {
            return "9";
        }
        String id = s(p.get("privateMailId"));
        boolean any = false;
        for (Mail m : mails) {
            if ((m.id.equals(id) || m.thread.equals(id)) && (m.from.equals(u.mail) || m.to.equals(u.mail))) {
                any |= m.deletedFor.add(u.mail);
            }
        }
        return any ? "0" : "8";
    }

    // ---------------------------------------------------------------- endorsements and comments

    private Resource resource(String id, String name, String flag) {
        Resource r = resources.get(id);
        if (r == null) {
            r = new Resource();
            r.id = id;
            r.name = s(name);
            r.flag = flag == null ? "1" : flag;
            r.time = now();
            resources.put(id, r);
        }
        return r;
    }

    private String uploadEndorse(Map<String, String> p) {
        User u = auth(p);
        if (u == null) {
            return "9";
        }
        String id = s(p.get("endorseId"));
        Endorse old = endorses.get(id);
        if (id.isEmpty() || (old != null && !old.author.equals(u.mail))) {
            return "8";
        }
        Endorse e = old != null ? old : new Endorse();
        e.id = id;
        e.author = u.mail;
        e.resourceId = s(p.get("resourceId"));
        e.resourceName = s(p.get("resourceName"));
        e.resourceFlag = p.get("resourceFlag") == null ? "1" : p.get("resourceFlag");
        e.txt = s(p.get("txt"));
        e.endorse = s(p.get("endorse"));
        e.paragraph = s(p.get("paragraph")).isEmpty() ? "0" : p.get("paragraph");
        e.sequence = s(p.get("sequence")).isEmpty() ? "0" : p.get("sequence");
        e.shared = "1".equals(p.get("isShared"));
        e.recipients.clear();
        for (String m : s(p.get("mails")).split("\\^")) {
            if (!m.trim().isEmpty()) {
                e.recipients.add(m.trim());
            }
        }
        if (old == null) {
            e.time = now();
            endorses.put(id, e);
        }
        if (!e.resourceId.isEmpty() && !resource(e.resourceId, e.resourceName, e.resourceFlag).hasFile) {
            // The server lacks this resource's file: the answer is where to upload it.
            return base + "/upload/source";
        }
        return "0";
    }

    private String deleEndorse(Map<String, String> p) {
        User u = auth(p);
        if (u == null) {
            return "9";
        }
        Endorse e = endorses.get(s(p.get("endorseId")));
        if (e == null || !e.author.equals(u.mail)) {
            return "8";
        }
        endorses.remove(e.id);
        return "0";
    }

    private String uploadComment(Map<String, String> p) {
        User u = auth(p);
        if (u == null) {
            return "9";
        }
        Endorse e = endorses.get(s(p.get("endorseId")));
        if (e == null || !visible(e, u.mail)) {
            return "8";
        }
        Comment c = new Comment();
        c.author = u.mail;
        c.text = s(p.get("comment"));
        c.time = now();
        e.comments.add(c);
        return "0";
    }

    private El getEndorseComments(Map<String, String> p) {
        User u = auth(p);
        if (u == null) {
            return flagOnly("9");
        }
        Endorse e = endorses.get(s(p.get("endorseId")));
        if (e == null) {
            return flagOnly("8");
        }
        List<El> items = new ArrayList<El>();
        for (Comment c : e.comments) {
            items.add(El.node("item").add("userName", userName(c.author)).add("mail", c.author)
                    .add("commentTime", c.time).add("commentTxt", c.text));
        }
        return flagLast(items);
    }

    private El getShares(Map<String, String> p) {
        User u = auth(p);
        if (u == null) {
            return flagOnly("9");
        }
        String toId = s(p.get("toId"));
        List<El> items = new ArrayList<El>();
        for (Endorse e : slice(endorsesWhere(e -> e.author.equals(toId) && visible(e, u.mail)), page(p), 10)) {
            items.add(shareItem(e, "headUrl"));
        }
        return flagLast(items);
    }

    /** getEbookEndorse / getMobileNewsEndorse: endorsements shared to the user, marked seen when listed. */
    private El aimedEndorses(Map<String, String> p, String flag) {
        User u = auth(p);
        if (u == null) {
            return flagOnly("9");
        }
        List<El> items = new ArrayList<El>();
        for (Endorse e : slice(endorsesWhere(e -> e.shared && e.recipients.contains(u.mail)
                && flag.equals(e.resourceFlag)), page(p), 10)) {
            items.add(shareItem(e, "headUrl"));
            e.seenBy.add(u.mail);
        }
        return flagLast(items);
    }

    private El specificSourceEndorses(Map<String, String> p) {
        String id = s(p.get("resourceId"));
        List<El> items = new ArrayList<El>();
        for (Endorse e : slice(endorsesWhere(e -> e.isPublic() && e.resourceId.equals(id)), page(p), 10)) {
            items.add(shareItem(e, "userUrl"));
        }
        return flagLast(items);
    }

    private El keySearch(Map<String, String> p) {
        if (auth(p) == null) {
            return flagOnly("9");
        }
        String key = s(p.get("txt")).trim();
        List<El> items = new ArrayList<El>();
        for (Endorse e : slice(endorsesWhere(e -> e.isPublic() && !key.isEmpty() && !e.txt.isEmpty()
                && (e.txt.contains(key) || key.contains(e.txt))), page(p), 15)) {
            items.add(searchItem(e));
        }
        return flagLast(items);
    }

    // ---------------------------------------------------------------- rankings, feed, search

    private final Comparator<Endorse> byPopularity = (a, b) -> a.comments.size() != b.comments.size()
            ? b.comments.size() - a.comments.size() : Long.compare(b.time, a.time);

    private El rankEndorseItem(String tag, Endorse e) {
        return El.node(tag).add("resourceId", e.resourceId).add("name", e.resourceName)
                .add("resourceUrl", resourceUrlOf(e)).add("resourceFlag", e.resourceFlag).add("endorseId", e.id)
                .add("txt", e.txt).add("paragraph", e.paragraph).add("sequence", e.sequence)
                .add("endorse", e.endorse).add("mail", e.author).add("userName", userName(e.author))
                .add("picUrl", headUrl(e.author)).add("time", e.time).add("num", e.comments.size());
    }

    private El rankEndorse(Map<String, String> p) {
        List<Endorse> all = endorsesWhere(Endorse::isPublic);
        Collections.sort(all, byPopularity);
        List<El> items = new ArrayList<El>();
        for (Endorse e : slice(all, page(p), 15)) {
            items.add(rankEndorseItem("item", e));
        }
        return flagLast(items);
    }

    private List<Resource> rankedResources() {
        List<Resource> all = resourcesWithFile();
        Collections.sort(all, (a, b) -> publicEndorseCount(a.id) != publicEndorseCount(b.id)
                ? publicEndorseCount(b.id) - publicEndorseCount(a.id) : Long.compare(b.time, a.time));
        return all;
    }

    private El rankResource(Map<String, String> p) {
        List<El> items = new ArrayList<El>();
        for (Resource r : slice(rankedResources(), page(p), 15)) {
            items.add(El.node("item").add("resourceId", r.id).add("name", r.name).add("resourceUrl", resourceUrl(r.id))
                    .add("resourceFlag", r.flag).add("picUrl", cover(r)).add("num", publicEndorseCount(r.id)));
        }
        return flagFirst(items);
    }

    /** The mixed ranking: public endorsements (newsType 1) and resources (2), most endorsed or commented first. */
    private El rank(Map<String, String> p) {
        List<Object[]> all = new ArrayList<Object[]>();
        for (Endorse e : endorsesWhere(Endorse::isPublic)) {
            all.add(new Object[] {e.comments.size(), e.time, rankEndorseItem("item", e), "1"});
        }
        for (Resource r : resourcesWithFile()) {
            El item = El.node("item").add("resourceId", r.id).add("name", r.name).add("resourceUrl", resourceUrl(r.id))
                    .add("resourceFlag", r.flag).add("endorseId", "").add("txt", "").add("paragraph", "")
                    .add("sequence", "").add("endorse", "").add("mail", s(r.sharedBy))
                    .add("userName", userName(s(r.sharedBy))).add("picUrl", cover(r)).add("time", r.time)
                    .add("num", publicEndorseCount(r.id));
            all.add(new Object[] {publicEndorseCount(r.id), r.time, item, "2"});
        }
        Collections.sort(all, (a, b) -> !a[0].equals(b[0]) ? (Integer) b[0] - (Integer) a[0]
                : Long.compare((Long) b[1], (Long) a[1]));
        List<El> items = new ArrayList<El>();
        for (Object[] o : slice(all, page(p), 15)) {
            El item = (El) o[2];
            El typed = El.node("item").add("newsType", o[3]);
            typed.children.addAll(item.children);
            items.add(typed);
        }
        return flagFirst(items);
    }

    /** The feed: public endorsements (1) and shared resources (2) of the users followed (and one's own), new users (3). */
    private El getNews(Map<String, String> p) {
        User u = auth(p);
        if (u == null) {
            return flagOnly("9");
        }
        List<Object[]> all = new ArrayList<Object[]>();
        for (Endorse e : endorsesWhere(e -> e.shared && (e.isPublic() || e.recipients.contains(u.mail))
                && (e.author.equals(u.mail) || follows(u.mail, e.author)))) {
            all.add(new Object[] {e.time, newsItem("1", e.resourceId, e.resourceName, e.resourceFlag, e.author, e.time)
                    .add("endorseId", e.id).add("txt", e.txt).add("paragraph", e.paragraph)
                    .add("sequence", e.sequence).add("endorse", e.endorse).add("commentNum", e.comments.size())});
        }
        for (Resource r : resources.values()) {
            if (r.hasFile && r.sharedBy != null && (r.sharedBy.equals(u.mail) || follows(u.mail, r.sharedBy)
                    || Arrays.asList(r.shareMails.split("\\^")).contains(u.mail))) {
                all.add(new Object[] {r.time, emptyEndorse(newsItem("2", r.id, r.name, r.flag, r.sharedBy, r.time))});
            }
        }
        for (User o : users.values()) {
            if (!o.mail.equals(u.mail)) {
                all.add(new Object[] {o.registered, emptyEndorse(newsItem("3", "", "", "", o.mail, o.registered))});
            }
        }
        Collections.sort(all, (a, b) -> Long.compare((Long) b[0], (Long) a[0]));
        List<El> items = new ArrayList<El>();
        for (Object[] o : slice(all, page(p), 15)) {
            items.add((El) o[1]);
        }
        return flagFirst(items);
    }

    private El newsItem(String type, String resourceId, String name, String flag, String actor, long time) {
        return El.node("item").add("newsType", type).add("resourceId", resourceId).add("name", name)
                .add("resourceUrl", resourceUrl(resourceId)).add("resourceFlag", flag).add("mail", actor)
                .add("userName", userName(actor)).add("headUrl", headUrl(actor)).add("time", time);
    }

    private static El emptyEndorse(El item) {
        return item.add("endorseId", "").add("txt", "").add("paragraph", "0").add("sequence", "0")
                .add("endorse", "").add("commentNum", "0");
    }

    private El resourceSearch(Map<String, String> p) {
        if (auth(p) == null) {
            return flagOnly("9");
        }
        String key = s(p.get("key")).trim().toLowerCase(Locale.ROOT);
        List<El> hits = new ArrayList<El>();
        for (Endorse e : endorsesWhere(e -> e.isPublic() && (e.txt + "\n" + e.endorse + "\n" + e.resourceName)
                .toLowerCase(Locale.ROOT).contains(key))) {
            hits.add(searchItem(e));
        }
        int endorseHits = hits.size();
        for (Resource r : resourcesWithFile()) {
            if ((r.name + "\n" + r.author).toLowerCase(Locale.ROOT).contains(key)) {
                hits.add(El.node("item").add("resourceId", r.id).add("resourceName", r.name)
                        .add("resourceCover", cover(r)).add("resourceAuthor", r.author)
                        .add("resourceUrl", resourceUrl(r.id)).add("resourceFlag", r.flag));
            }
        }
        El endorsesEl = El.node("endorses");
        El resourcesEl = El.node("resources");
        int from = (page(p) - 1) * 15;
        for (int i = from; i < Math.min(hits.size(), from + 15); i++) {
            (i < endorseHits ? endorsesEl : resourcesEl).add(hits.get(i));
        }
        return flagOnly("0").add(endorsesEl).add(resourcesEl);
    }

    // ---------------------------------------------------------------- resources, backups, metadata

    /**
     * A resource file arrived over HTTP (FileHelper's upload of a resource or a shared one).
     * Fields: mailId, password, resourceId, resourceName, resourceFlag, and for a share "share"=1,
     * resourceAuthor and mails; the cover's URL when one came with it.
     */
    synchronized boolean resourceUploaded(Map<String, String> f, String coverUrl) {
        User u = auth(f);
        String id = s(f.get("resourceId"));
        if (u == null || id.isEmpty()) {
            return false;
        }
        Resource r = resource(id, f.get("resourceName"), f.get("resourceFlag"));
        r.hasFile = true;
        if (!s(f.get("resourceName")).isEmpty()) {
            r.name = f.get("resourceName");
        }
        if (!s(f.get("resourceAuthor")).isEmpty()) {
            r.author = f.get("resourceAuthor");
        }
        if (coverUrl != null) {
            r.cover = coverUrl;
        }
        if ("1".equals(f.get("share"))) {
            r.sharedBy = u.mail;
            r.shareMails = s(f.get("mails"));
            r.time = now();
        }
        return true;
    }

    private El backResource(Map<String, String> p) {
        User u = auth(p);
        String uploadUrl = base + "/upload/backup";
        if (u == null) {
            return flagOnly("9").add("uploadUrl", uploadUrl);
        }
        Map<String, Backup> mine = backups.computeIfAbsent(u.mail, k -> new LinkedHashMap<String, Backup>());
        El r = flagOnly("0");
        for (String id : s(p.get("resourceId")).split("\\^")) {
            if (!id.isEmpty() && !mine.containsKey(id)) {
                r.add(El.node("item").add("resourceId", id));
            }
        }
        return r.add("uploadUrl", uploadUrl);
    }

    /** A backed-up file arrived at backResource's uploadUrl: mailId, password, resourceId, resourceName, resourceFlag. */
    synchronized boolean backupUploaded(Map<String, String> f, String url) {
        User u = auth(f);
        if (u == null || s(f.get("resourceId")).isEmpty()) {
            return false;
        }
        Backup b = new Backup();
        b.resourceId = f.get("resourceId");
        b.name = s(f.get("resourceName"));
        b.flag = "0".equals(f.get("resourceFlag")) ? "0" : "1";
        b.url = url;
        backups.computeIfAbsent(u.mail, k -> new LinkedHashMap<String, Backup>()).put(b.resourceId, b);
        return true;
    }

    private El getBackups(Map<String, String> p, String flag) {
        User u = auth(p);
        if (u == null) {
            return flagOnly("9");
        }
        List<El> items = new ArrayList<El>();
        for (Backup b : backups.getOrDefault(u.mail, new HashMap<String, Backup>()).values()) {
            if (b.flag.equals(flag)) {
                items.add(El.node("item").add("resourceUrl", b.url).add("resourceId", b.resourceId)
                        .add("resourceName", b.name));
            }
        }
        return flagFirst(items);
    }

    private String deleBackup(Map<String, String> p) {
        User u = auth(p);
        if (u == null) {
            return "9";
        }
        Map<String, Backup> mine = backups.get(u.mail);
        Iterator<Backup> it = mine == null ? Collections.<Backup>emptyIterator() : mine.values().iterator();
        while (it.hasNext()) {
            Backup b = it.next();
            if (b.resourceId.equals(p.get("resourceId"))) {
                it.remove();
                return "0";
            }
        }
        return "8";
    }

    private String writeReadMetaData(Map<String, String> p) {
        User u = auth(p);
        if (u == null) {
            return "9";
        }
        Meta m = metas.computeIfAbsent(u.mail + "\n" + s(p.get("resourceId")), k -> new Meta());
        if (!s(p.get("progress")).isEmpty()) {
            m.progress = p.get("progress");
        }
        m.first = s(p.get("firstReader"));
        m.last = s(p.get("lastReader"));
        return "0";
    }

    private El getReadMetaData(Map<String, String> p) {
        User u = auth(p);
        if (u == null) {
            return flagOnly("9");
        }
        String id = s(p.get("resourceId"));
        El r = El.node("return");
        for (Endorse e : endorsesWhere(e -> e.author.equals(u.mail) && e.resourceId.equals(id))) {
            r.add(El.node("item").add("endorseId", e.id).add("txt", e.txt).add("paragraph", e.paragraph)
                    .add("sequence", e.sequence).add("endorse", e.endorse).add("mail", e.author)
                    .add("endorseName", userName(e.author)).add("headUrl", headUrl(e.author)).add("time", e.time)
                    .add("commentNum", e.comments.size()));
        }
        Meta m = metas.getOrDefault(u.mail + "\n" + id, new Meta());
        return r.add("progress", m.progress).add("firstReader", m.first).add("lastReader", m.last).add("flag", "0");
    }
}
