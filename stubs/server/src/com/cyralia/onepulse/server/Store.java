// Backend stand-in: the in-memory state (users, tokens, pulses, answers, groups, friends, messages, withdrawals) and the JSON shapes the app's models parse.
package com.cyralia.onepulse.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class Store {

    static final long DAY_MS = 24L * 60 * 60 * 1000;

    // ------------------------------------------------------------------ records

    public static class Earning {
        final long time;
        final int exp;
        final double cash;

        Earning(long time, int exp, double cash) {
            this.time = time;
            this.exp = exp;
            this.cash = cash;
        }
    }

    public static class User {
        public String id;
        public String displayName;
        public String email;
        public String password;
        public String status = "Registered";
        public String facebookToken;
        /** The old app's session key for this user, if the user had the old app. */
        public String lskey;
        public String dataToken;
        public String avatar;
        public String paypalEmail = "";
        public String primaryMobile = "";
        public String currencyCode = "USD";
        public int languageIndex;
        /** The country part of the locale ("en" + "GB" = "en_GB"), when the seed gives one. */
        public String country;
        public int pushSettingIndex;
        public String pushToken = "";
        public String inviteCode;
        public String invitedBy;
        public double cashBalance;
        /** What this user's inviter was paid because of them: the inviter reward and shares of their cash. */
        public double generatedEarnings;
        public int termsVersion;
        public int notificationCount;
        public int pulseCount;
        public final Set<String> friends = new LinkedHashSet<>();
        public final Set<String> groups = new LinkedHashSet<>();
        public final Set<String> completed = new LinkedHashSet<>();
        public final Set<String> deleted = new LinkedHashSet<>();
        public final Set<String> unlocked = new LinkedHashSet<>();
        public final List<Earning> history = new ArrayList<>();
        public final Map<String, Set<String>> demographics = new HashMap<>();
        public String pendingMobile;
        public String pendingCode;
        public String pendingToken;
        public String resetToken;

        public boolean isGuest() {
            return "Guest".equals(status);
        }

        public int expPoints() {
            int exp = 0;
            for (Earning e : history) {
                exp += e.exp;
            }
            return exp;
        }

        public String channel() {
            return "user-" + id;
        }
    }

    public static class Option {
        public String token;
        public String text;
        public int sequence;
        JsonObject json;
    }

    public static class Question {
        public String token;
        public String format;
        public int sequence;
        public int branch = -1;
        public boolean prequal;
        public final List<Option> answers = new ArrayList<>();
        JsonObject json;

        Option option(String token) {
            for (Option o : answers) {
                if (o.token.equals(token)) {
                    return o;
                }
            }
            return null;
        }

        Option optionByText(String text) {
            for (Option o : answers) {
                if (o.text.equals(text)) {
                    return o;
                }
            }
            return null;
        }
    }

    public static class Pulse {
        public String id;
        public String token;
        public String questionsToken;
        public String ratingToken;
        public String code;
        public boolean codeOnly;
        public String group;
        public boolean closed;
        public int queueCapacity;
        public long created;
        public int participants;
        public final List<Question> questions = new ArrayList<>();
        public final List<Question> prequal = new ArrayList<>();
        public final Set<String> active = new LinkedHashSet<>();
        public final List<String> queue = new ArrayList<>();
        /** Seats offered to the head of the queue ("enroled") and not yet taken: user id → offer number. */
        public final Map<String, Long> offers = new HashMap<>();
        JsonObject json;

        String str(String key) {
            return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
        }

        boolean flag(String key) {
            return json.has(key) && json.get(key).getAsBoolean();
        }

        int num(String key) {
            return json.has(key) ? json.get(key).getAsInt() : 0;
        }

        Question question(String token) {
            for (Question q : questions) {
                if (q.token.equals(token)) {
                    return q;
                }
            }
            for (Question q : prequal) {
                if (q.token.equals(token)) {
                    return q;
                }
            }
            return null;
        }

        List<Question> allQuestions() {
            List<Question> all = new ArrayList<>(prequal);
            all.addAll(questions);
            return all;
        }
    }

    /** One user's answers to one pulse: per question token, the options (token → rank, 0 if not ranked), slider, text. */
    public static class Response {
        public final String userId;
        public boolean qualified = true;
        public final Map<String, Map<String, Integer>> options = new HashMap<>();
        public final Map<String, Integer> sliders = new HashMap<>();
        public final Map<String, String> texts = new HashMap<>();
        public final Map<String, String> comments = new HashMap<>();

        Response(String userId) {
            this.userId = userId;
        }
    }

    public static class Group {
        public String id;
        public String code;
        public String privateCode;
        public String category;
        public boolean featured;
        public boolean isPrivate;
        JsonObject json;
    }

    public static class Demographic {
        public String id;
        public final List<Option> options = new ArrayList<>();
        JsonObject json;
    }

    /** An activity-feed item of a user (meta.type one of the *_message types). */
    public static class Activity {
        public long id;
        public String type;
        public long time;
        public JsonObject header = new JsonObject();
        public JsonObject body = new JsonObject();
        public String actionToken = "";

        boolean isResult() {
            return "pulse_result_message".equals(type);
        }
    }

    public static class Withdrawal {
        public String userId;
        public String account;
        public double amount;
        public String currencyCode;
        public long time;
    }

    // ------------------------------------------------------------------ state

    public final JsonObject seed;
    final Realtime realtime;
    final Supplier<String> baseUrl;
    private final SecureRandom random = new SecureRandom();
    private long nextId = 1000;

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, String> tokens = new HashMap<>();
    public final Map<String, Pulse> pulses = new LinkedHashMap<>();
    public final Map<String, Group> groups = new LinkedHashMap<>();
    public final List<JsonObject> categories = new ArrayList<>();
    public final List<Demographic> demographics = new ArrayList<>();
    public final List<Option> languages = new ArrayList<>();
    public final List<Option> pushSettings = new ArrayList<>();
    public final Map<String, List<Activity>> activities = new HashMap<>();
    public final Map<String, Map<String, Response>> responses = new HashMap<>();
    public final Map<String, Map<String, Integer>> ratings = new HashMap<>();
    /** Friend request token → {from user id, to user id}. */
    public final Map<String, String[]> friendRequests = new HashMap<>();
    /** Group membership token → {user id, group id}. */
    public final Map<String, String[]> memberships = new HashMap<>();
    public final List<Withdrawal> withdrawals = new ArrayList<>();
    public final List<String> hooks = new ArrayList<>();
    /** Remote Config values ({"IAF_enabled": true, ...}), served at GET /config for the Remote Config stand-in. */
    public final JsonObject config = new JsonObject();
    public final List<String> feedback = new ArrayList<>();
    /** Mails and SMS the stand-in "sent": "to|subject|text". */
    public final List<String> outbox = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();

    Store(JsonObject seed, Realtime realtime, Supplier<String> baseUrl) {
        this.seed = seed;
        this.realtime = realtime;
        this.baseUrl = baseUrl;
        load();
    }

    static JsonObject readSeed(Path path) throws IOException {
        return Realtime.parse(new String(Files.readAllBytes(path), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    static String pulseChannelPrefix() {
        return "pulse-";
    }

    String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    String newId(String prefix) {
        return prefix + (++nextId);
    }

    // ------------------------------------------------------------------ seed

    private void load() {
        long now = System.currentTimeMillis();
        for (JsonElement e : seed.getAsJsonArray("languages")) {
            Option o = new Option();
            o.token = token();
            o.text = e.getAsJsonObject().get("text").getAsString();
            o.json = e.getAsJsonObject();
            languages.add(o);
        }
        for (JsonElement e : seed.getAsJsonArray("push_settings")) {
            Option o = new Option();
            o.token = token();
            o.text = e.getAsString();
            pushSettings.add(o);
        }
        for (JsonElement e : seed.getAsJsonArray("demographics")) {
            Demographic d = new Demographic();
            d.json = e.getAsJsonObject();
            d.id = d.json.get("id").getAsString();
            int seq = 1;
            for (JsonElement t : d.json.getAsJsonArray("options")) {
                Option o = new Option();
                o.token = token();
                o.text = t.getAsString();
                o.sequence = seq++;
                d.options.add(o);
            }
            demographics.add(d);
        }
        if (seed.has("config")) {
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("config").entrySet()) {
                config.add(e.getKey(), e.getValue());
            }
        }
        for (JsonElement e : seed.getAsJsonArray("categories")) {
            categories.add(e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("groups")) {
            JsonObject j = e.getAsJsonObject();
            Group g = new Group();
            g.json = j;
            g.id = j.get("id").getAsString();
            g.code = j.get("code").getAsString();
            g.category = j.get("category").getAsString();
            g.featured = j.has("featured") && j.get("featured").getAsBoolean();
            g.isPrivate = j.has("is_private") && j.get("is_private").getAsBoolean();
            g.privateCode = j.has("private_code") ? j.get("private_code").getAsString() : null;
            groups.put(g.id, g);
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject j = e.getAsJsonObject();
            User u = new User();
            u.id = j.get("id").getAsString();
            u.displayName = j.get("display_name").getAsString();
            u.email = j.get("email").getAsString();
            u.password = j.get("password").getAsString();
            u.dataToken = token();
            u.inviteCode = j.get("invite_code").getAsString();
            u.currencyCode = str(j, "currency_code", "USD");
            u.paypalEmail = str(j, "paypal_email", "");
            u.primaryMobile = str(j, "primary_mobile", "");
            u.facebookToken = str(j, "facebook_token", null);
            u.lskey = str(j, "lskey", null);
            u.invitedBy = str(j, "invited_by", null);
            u.cashBalance = j.has("cash_balance") ? j.get("cash_balance").getAsDouble() : 0;
            u.generatedEarnings = j.has("generated_earnings") ? j.get("generated_earnings").getAsDouble() : 0;
            u.termsVersion = j.has("terms_version") ? j.get("terms_version").getAsInt() : 0;
            u.languageIndex = languageIndex(str(j, "locale", "en"));
            u.country = str(j, "country", null);
            addAll(u.friends, j.getAsJsonArray("friends"));
            addAll(u.groups, j.getAsJsonArray("groups"));
            if (j.has("history")) {
                for (JsonElement h : j.getAsJsonArray("history")) {
                    JsonObject ho = h.getAsJsonObject();
                    u.history.add(new Earning(now - ho.get("days_ago").getAsLong() * DAY_MS,
                            ho.get("exp").getAsInt(), ho.get("cash").getAsDouble()));
                }
            }
            if (j.has("demographics")) {
                for (Map.Entry<String, JsonElement> d : j.getAsJsonObject("demographics").entrySet()) {
                    Demographic demographic = demographic(d.getKey());
                    Set<String> chosen = new LinkedHashSet<>();
                    for (JsonElement t : d.getValue().getAsJsonArray()) {
                        for (Option o : demographic.options) {
                            if (o.text.equals(t.getAsString())) {
                                chosen.add(o.token);
                            }
                        }
                    }
                    u.demographics.put(d.getKey(), chosen);
                }
            }
            users.put(u.id, u);
            for (String g : u.groups) {
                memberships.put(token(), new String[]{u.id, g});
            }
        }
        for (JsonElement e : seed.getAsJsonArray("pulses")) {
            addPulse(e.getAsJsonObject(), now - (e.getAsJsonObject().has("days_ago")
                    ? e.getAsJsonObject().get("days_ago").getAsLong() * DAY_MS : 0), false);
        }
        if (seed.has("messages")) {
            for (JsonElement e : seed.getAsJsonArray("messages")) {
                JsonObject j = e.getAsJsonObject();
                Activity a = new Activity();
                a.type = j.get("type").getAsString();
                a.time = now - j.get("days_ago").getAsLong() * DAY_MS;
                a.header = j.getAsJsonObject("header");
                a.body = j.getAsJsonObject("body");
                addActivity(j.get("user").getAsString(), a, false);
            }
        }
        if (seed.has("responses")) {
            for (JsonElement e : seed.getAsJsonArray("responses")) {
                JsonObject j = e.getAsJsonObject();
                Pulse p = pulses.get(j.get("pulse").getAsString());
                Response r = new Response(j.get("user").getAsString());
                for (Map.Entry<String, JsonElement> a : j.getAsJsonObject("answers").entrySet()) {
                    Question q = null;
                    for (Question candidate : p.questions) {
                        if (candidate.sequence == Integer.parseInt(a.getKey())) {
                            q = candidate;
                        }
                    }
                    if (q == null) {
                        continue;
                    }
                    if (a.getValue().isJsonArray()) {
                        Map<String, Integer> chosen = new LinkedHashMap<>();
                        for (JsonElement t : a.getValue().getAsJsonArray()) {
                            Option o = q.optionByText(t.getAsString());
                            if (o != null) {
                                chosen.put(o.token, 0);
                            }
                        }
                        r.options.put(q.token, chosen);
                    } else if (a.getValue().getAsJsonPrimitive().isNumber()) {
                        r.sliders.put(q.token, a.getValue().getAsInt());
                    } else {
                        r.texts.put(q.token, a.getValue().getAsString());
                    }
                }
                responses.computeIfAbsent(p.id, k -> new LinkedHashMap<>()).put(r.userId, r);
                users.get(r.userId).completed.add(p.id);
            }
        }
    }

    private static void addAll(Set<String> into, JsonArray array) {
        if (array != null) {
            for (JsonElement e : array) {
                into.add(e.getAsString());
            }
        }
    }

    static String str(JsonObject j, String key, String fallback) {
        return j.has(key) && !j.get(key).isJsonNull() ? j.get(key).getAsString() : fallback;
    }

    int languageIndex(String locale) {
        for (int i = 0; i < languages.size(); i++) {
            if (languages.get(i).json.get("locale").getAsString().equals(locale)) {
                return i;
            }
        }
        return 0;
    }

    Demographic demographic(String id) {
        for (Demographic d : demographics) {
            if (d.id.equals(id)) {
                return d;
            }
        }
        return null;
    }

    /**
     * Adds a pulse (seed shape: see seed.json "pulses") and gives it its tokens. When notify is set,
     * every user who can now see it gets pulse_received on their channel.
     */
    public synchronized Pulse addPulse(JsonObject json, long created, boolean notify) {
        Pulse p = new Pulse();
        p.json = json;
        p.id = json.has("id") ? json.get("id").getAsString() : newId("p");
        p.token = token();
        p.questionsToken = token();
        p.ratingToken = token();
        p.code = str(json, "code", null);
        p.codeOnly = json.has("code_only") && json.get("code_only").getAsBoolean();
        p.group = str(json, "group", null);
        p.closed = json.has("closed") && json.get("closed").getAsBoolean();
        p.queueCapacity = json.has("queue_capacity") ? json.get("queue_capacity").getAsInt() : 0;
        p.participants = json.has("participants") ? json.get("participants").getAsInt() : 0;
        p.created = created;
        if (json.has("pre_qualifying_questions")) {
            for (JsonElement q : json.getAsJsonArray("pre_qualifying_questions")) {
                Question question = question(q.getAsJsonObject());
                question.prequal = true;
                p.prequal.add(question);
            }
        }
        for (JsonElement q : json.getAsJsonArray("questions")) {
            p.questions.add(question(q.getAsJsonObject()));
        }
        pulses.put(p.id, p);
        if (notify) {
            for (User u : users.values()) {
                if (visible(p, u)) {
                    u.pulseCount++;
                    publishPulseCount(u);
                }
            }
        }
        return p;
    }

    private Question question(JsonObject json) {
        Question q = new Question();
        q.json = json;
        q.token = token();
        q.format = json.get("format").getAsString();
        q.sequence = json.has("sequence") ? json.get("sequence").getAsInt() : 1000;
        q.branch = json.has("branch") ? json.get("branch").getAsInt() : -1;
        if (json.has("answers")) {
            int seq = 1;
            for (JsonElement a : json.getAsJsonArray("answers")) {
                JsonObject aj = a.getAsJsonObject();
                Option o = new Option();
                o.token = token();
                o.json = aj;
                o.text = aj.get("text").getAsString();
                o.sequence = aj.has("sequence") ? aj.get("sequence").getAsInt() : seq;
                seq++;
                q.answers.add(o);
            }
        }
        return q;
    }

    // ------------------------------------------------------------------ lookups

    public synchronized User userForToken(String token) {
        if (token == null) {
            return null;
        }
        String id = tokens.get(token);
        return id == null ? null : users.get(id);
    }

    public synchronized User userByEmail(String email) {
        for (User u : users.values()) {
            if (u.email != null && u.email.equalsIgnoreCase(email.trim())) {
                return u;
            }
        }
        return null;
    }

    public synchronized User userByName(String name) {
        for (User u : users.values()) {
            if (u.displayName != null && u.displayName.equalsIgnoreCase(name.trim())) {
                return u;
            }
        }
        return null;
    }

    /** Issues a new access token for the user. */
    public synchronized String login(User u) {
        String token = token();
        tokens.put(token, u.id);
        return token;
    }

    public synchronized Pulse pulseByToken(String token) {
        for (Pulse p : pulses.values()) {
            if (p.token.equals(token)) {
                return p;
            }
        }
        return null;
    }

    public synchronized Pulse pulseByQuestionsToken(String token) {
        for (Pulse p : pulses.values()) {
            if (p.questionsToken.equals(token)) {
                return p;
            }
        }
        return null;
    }

    public synchronized Pulse pulseByRatingToken(String token) {
        for (Pulse p : pulses.values()) {
            if (p.ratingToken.equals(token)) {
                return p;
            }
        }
        return null;
    }

    /** In the user's feed: open, not done or dismissed, for everyone / their group / unlocked by code. */
    boolean visible(Pulse p, User u) {
        if (p.closed || u.completed.contains(p.id) || u.deleted.contains(p.id)) {
            return false;
        }
        if (u.unlocked.contains(p.id)) {
            return true;
        }
        if (p.codeOnly) {
            return false;
        }
        return p.group == null || u.groups.contains(p.group);
    }

    synchronized List<Pulse> feed(User u) {
        List<Pulse> list = new ArrayList<>();
        for (Pulse p : pulses.values()) {
            if (visible(p, u)) {
                list.add(p);
            }
        }
        Collections.sort(list, (a, b) -> Long.compare(b.created, a.created));
        return list;
    }

    String membershipToken(String userId, String groupId) {
        for (Map.Entry<String, String[]> e : memberships.entrySet()) {
            if (e.getValue()[0].equals(userId) && e.getValue()[1].equals(groupId)) {
                return e.getKey();
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ rules: points, levels, money

    JsonArray levels() {
        return seed.getAsJsonArray("levels");
    }

    /** Index into levels() of the level reached with exp points. */
    int levelIndex(int exp) {
        int index = 0;
        for (int i = 0; i < levels().size(); i++) {
            if (exp >= levels().get(i).getAsJsonObject().get("points").getAsInt()) {
                index = i;
            }
        }
        return index;
    }

    JsonObject level(int index) {
        return levels().get(Math.min(index, levels().size() - 1)).getAsJsonObject();
    }

    double cashMinimum() {
        return seed.getAsJsonObject("wallet").get("cash_minimum").getAsDouble();
    }

    double rate(String currency) {
        JsonObject rates = seed.getAsJsonObject("rates");
        return rates.has(currency) ? rates.get(currency).getAsDouble() : 1.0;
    }

    static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /** Amounts are held in US dollars; the app writes some in coins, the hundredth unit: 0.25 gives "25". */
    static String coins(double value) {
        return String.valueOf(Math.round(value * 100));
    }

    double inviteValue(String key) {
        return seed.getAsJsonObject("invite").get(key).getAsDouble();
    }

    /** A rewarded pulse pays the reward of the level that the user is at when answering. */
    double pulseReward(Pulse p, User u) {
        return p.flag("is_rewarded") ? level(levelIndex(u.expPoints())).get("reward").getAsDouble() : 0;
    }

    /**
     * Credits exp and cash; a level reached on the way gets an award message, and its reward is
     * what the following rewarded pulses pay.
     * Invite earnings: the inviter gets their percentage of the cash, up to the maximum.
     */
    public void credit(User u, int exp, double cash, String why) {
        int before = levelIndex(u.expPoints());
        u.history.add(new Earning(System.currentTimeMillis(), exp, cash));
        u.cashBalance += cash;
        int after = levelIndex(u.expPoints());
        for (int i = before + 1; i <= after; i++) {
            double reward = level(i).get("reward").getAsDouble();
            Activity a = new Activity();
            a.type = "award_earned_message";
            a.header.addProperty("reward", coins(reward));
            a.header.addProperty("level", String.valueOf(level(i).get("level").getAsInt()));
            a.header.addProperty("text", "You reached level " + level(i).get("level").getAsInt());
            addActivity(u.id, a, true);
        }
        if (cash > 0 && u.invitedBy != null && users.containsKey(u.invitedBy)) {
            User inviter = users.get(u.invitedBy);
            double share = cash * inviteValue("inviter_percentage_reward") / 100.0;
            double room = inviteValue("inviter_max_reward") - rewardedFromInvites(inviter);
            share = Math.max(0, Math.min(share, room));
            if (share > 0) {
                u.generatedEarnings += share;
                inviter.history.add(new Earning(System.currentTimeMillis(), 0, share));
                inviter.cashBalance += share;
            }
        }
    }

    /** What a friend's invite paid this user as their inviter. */
    double generatedEarnings(User friend, User me) {
        return me.id.equals(friend.invitedBy) ? friend.generatedEarnings : 0;
    }

    /** What this user's invites paid them: the sum over the users they invited. */
    double rewardedFromInvites(User u) {
        double sum = 0;
        for (User friend : users.values()) {
            sum += generatedEarnings(friend, u);
        }
        return sum;
    }

    int leaderboardPosition(User u) {
        int position = 1;
        for (User other : users.values()) {
            if (!other.isGuest() && other.expPoints() > u.expPoints()) {
                position++;
            }
        }
        return position;
    }

    int profileComplete(User u) {
        if (demographics.isEmpty()) {
            return 100;
        }
        int answered = 0;
        for (Demographic d : demographics) {
            Set<String> chosen = u.demographics.get(d.id);
            if (chosen != null && !chosen.isEmpty()) {
                answered++;
            }
        }
        return answered * 100 / demographics.size();
    }

    // ------------------------------------------------------------------ activity + realtime

    public synchronized Activity addActivity(String userId, Activity a, boolean notify) {
        a.id = ++nextId;
        if (a.time == 0) {
            a.time = System.currentTimeMillis();
        }
        activities.computeIfAbsent(userId, k -> new ArrayList<>()).add(a);
        User u = users.get(userId);
        if (notify && u != null && !a.isResult()) {
            u.notificationCount++;
            JsonObject data = new JsonObject();
            data.addProperty("notification_count", u.notificationCount);
            realtime.publish(u.channel(), "notification_received", data);
        }
        return a;
    }

    void publishPulseCount(User u) {
        JsonObject data = new JsonObject();
        data.addProperty("pulse_count", u.pulseCount);
        realtime.publish(u.channel(), "pulse_received", data);
    }

    String pulseChannel(Pulse p, User u) {
        return pulseChannelPrefix() + p.id + "-" + u.id;
    }

    /** A queue status on the user's presence channel of the pulse: name "queue_status", data {queue_status, queue_position}. */
    void publishQueueStatus(Pulse p, User u, String status, int position) {
        JsonObject data = new JsonObject();
        data.addProperty("queue_status", status);
        data.addProperty("queue_position", position);
        data.addProperty("pulse_id", p.id);
        realtime.publish(pulseChannel(p, u), "queue_status", data);
    }

    /**
     * Time a user has to take an offered seat: the app's 10 s turn, plus the time the status takes to
     * reach it; the app leaves the channel itself when its own 10 s run out.
     */
    static final long TURN_TIMEOUT_MS = 15000;
    private long offerCount;
    private final ScheduledExecutorService timers = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "store-timers");
        thread.setDaemon(true);
        return thread;
    });

    /** Frees the user's seat or place in the pulse's queue and moves the queue up. */
    void release(Pulse p, String userId) {
        p.offers.remove(userId);
        boolean changed = p.active.remove(userId) | p.queue.remove(userId);
        if (!changed) {
            return;
        }
        while (p.active.size() < p.queueCapacity && !p.queue.isEmpty()) {
            String next = p.queue.remove(0);
            p.active.add(next);
            offer(p, next);
        }
        for (int i = 0; i < p.queue.size(); i++) {
            publishQueueStatus(p, users.get(p.queue.get(i)), "queued", i + 1);
        }
    }

    /** Tells the user a seat is theirs ("enroled"); not taken in time, it passes on ("queued_timed_out"). */
    private void offer(Pulse p, String userId) {
        long offer = ++offerCount;
        p.offers.put(userId, offer);
        publishQueueStatus(p, users.get(userId), "enroled", 0);
        timers.schedule(() -> {
            synchronized (this) {
                Long open = p.offers.get(userId);
                if (open != null && open == offer) {
                    publishQueueStatus(p, users.get(userId), "queued_timed_out", 0);
                    release(p, userId);
                }
            }
        }, TURN_TIMEOUT_MS, TimeUnit.MILLISECONDS);
    }

    /** Closes the pulse: everyone seated or queued is told "pulse_completed" and let go. */
    public synchronized void closePulse(Pulse p) {
        p.closed = true;
        List<String> waiting = new ArrayList<>(p.active);
        waiting.addAll(p.queue);
        p.active.clear();
        p.queue.clear();
        p.offers.clear();
        for (String userId : waiting) {
            publishQueueStatus(p, users.get(userId), "pulse_completed", 0);
        }
    }

    /**
     * Presence on a pulse channel: entering after a seat was offered takes it; leaving (the app gave
     * up the pulse) frees the seat.
     */
    void onPresence(String channel, String action, String clientId) {
        if (!channel.startsWith(pulseChannelPrefix())) {
            return;
        }
        synchronized (this) {
            for (Pulse p : pulses.values()) {
                for (User u : users.values()) {
                    if (pulseChannel(p, u).equals(channel)) {
                        if ("leave".equals(action)) {
                            release(p, u.id);
                        } else {
                            p.offers.remove(u.id);
                        }
                        return;
                    }
                }
            }
        }
    }

    // ------------------------------------------------------------------ JSON shapes

    String url(String image) {
        if (image == null || image.isEmpty()) {
            return "";
        }
        if (image.startsWith("http://") || image.startsWith("https://")) {
            return image;
        }
        return baseUrl.get() + "/images/" + image;
    }

    private static JsonObject wrap(Object value) {
        JsonObject o = new JsonObject();
        if (value instanceof Number) {
            o.addProperty("value", (Number) value);
        } else {
            o.addProperty("value", value == null ? "" : value.toString());
        }
        return o;
    }

    JsonObject optionsDemographic(String text, String question, List<Option> options, int selected) {
        JsonObject d = new JsonObject();
        d.addProperty("text", text);
        d.addProperty("type", "Exclusive");
        d.addProperty("category", "Settings");
        d.addProperty("question", question);
        d.addProperty("rules", "min:1|max:1");
        JsonArray list = new JsonArray();
        for (int i = 0; i < options.size(); i++) {
            JsonObject o = new JsonObject();
            o.addProperty("option_token", options.get(i).token);
            o.addProperty("text", options.get(i).text);
            o.addProperty("selected", i == selected);
            list.add(o);
        }
        d.add("options", list);
        return d;
    }

    /** {"data_token", "data": {field: {"value": v}, ..., notification_count, pulse_count, ably_realtime_channel}} (model/User.parse). */
    JsonObject userJson(User u) {
        int exp = u.expPoints();
        int level = levelIndex(exp);
        JsonObject next = level(level + 1);
        double earned = 0;
        for (Earning e : u.history) {
            earned += e.cash;
        }
        JsonObject data = new JsonObject();
        data.add("id", wrap(u.id));
        data.add("display_name", wrap(u.displayName));
        data.add("email", wrap(u.email));
        data.add("paypal_email", wrap(u.paypalEmail));
        data.add("primary_mobile", wrap(u.primaryMobile));
        data.add("status", wrap(u.status));
        JsonObject avatar = wrap(u.avatar == null ? "" : url(u.avatar));
        avatar.addProperty("max_size_mb", seed.get("avatar_max_size_mb").getAsDouble());
        data.add("avatar", avatar);
        data.add("friend_count", wrap(String.valueOf(u.friends.size())));
        data.add("communities_count", wrap(String.valueOf(u.groups.size())));
        data.add("cash_balance", wrap(money(u.cashBalance)));
        data.add("cash_minimum", wrap(money(cashMinimum())));
        data.add("payout_period_days", wrap(seed.getAsJsonObject("wallet").get("payout_period_days").getAsString()));
        data.add("exp_points", wrap(String.valueOf(exp)));
        data.add("current_level", wrap(level(level).get("level").getAsString()));
        data.add("current_level_points", wrap(level(level).get("points").getAsString()));
        data.add("next_level", wrap(next.get("level").getAsString()));
        data.add("next_level_points", wrap(next.get("points").getAsString()));
        data.add("profile_complete", wrap(String.valueOf(profileComplete(u))));
        data.add("leaderboard_position", wrap(String.valueOf(leaderboardPosition(u))));
        data.add("reward_value", wrap(coins(earned)));
        data.add("invite_code", wrap(u.inviteCode));
        data.add("inviter_reward", wrap(coins(inviteValue("inviter_reward"))));
        data.add("invitee_reward", wrap(coins(inviteValue("invitee_reward"))));
        data.add("inviter_percentage_reward", wrap(String.valueOf((int) inviteValue("inviter_percentage_reward"))));
        data.add("inviter_max_reward", wrap(money(inviteValue("inviter_max_reward"))));
        data.add("rewarded_from_invites", wrap(money(rewardedFromInvites(u))));
        data.add("push_token", wrap(u.pushToken));
        data.add("push_setting", optionsDemographic("Push notifications", "Which notifications do you want?", pushSettings, u.pushSettingIndex));
        data.add("language", optionsDemographic("Pulse language", "Which language do you want pulses in?", languages, u.languageIndex));
        data.add("region", wrap(seed.getAsJsonObject("region").get("country_code").getAsString()));
        data.add("is_social", wrap(u.facebookToken != null ? "1" : "0"));
        data.add("locale", wrap(languages.get(u.languageIndex).json.get("locale").getAsString()
                + (u.country == null ? "" : "_" + u.country)));
        // the sign of the coins that reward_value, invitee_reward and the cards' rewards are shown in
        data.add("currency_string", wrap(seed.getAsJsonObject("wallet").get("coin").getAsString()));
        data.add("currency_code", wrap(u.currencyCode));
        data.add("min_app_version", wrap(seed.getAsJsonObject("version").get("min_version").getAsString()));
        data.add("app_store_url", wrap(seed.getAsJsonObject("version").get("app_store_url").getAsString()));
        data.addProperty("notification_count", u.notificationCount);
        data.addProperty("pulse_count", u.pulseCount);
        data.addProperty("ably_realtime_channel", u.channel());
        JsonObject json = new JsonObject();
        json.addProperty("data_token", u.dataToken);
        json.add("data", data);
        return json;
    }

    /** {"access_token", "user"} (network/EnrolResponseListener). */
    JsonObject loginJson(User u) {
        JsonObject json = new JsonObject();
        json.addProperty("access_token", login(u));
        JsonObject user = userJson(u);
        json.add("user", user);
        return json;
    }

    public JsonObject userResponse(User u) {
        JsonObject json = new JsonObject();
        json.add("user", userJson(u));
        return json;
    }

    /** {"data_token", "data": {...}} (model/PulseFeedItem.parse). */
    JsonObject feedItem(Pulse p) {
        JsonObject data = new JsonObject();
        data.addProperty("title", p.str("title"));
        data.addProperty("intro", p.str("intro"));
        data.addProperty("link_url", p.str("link_url"));
        data.addProperty("link_type", p.str("link_type"));
        data.addProperty("participants", p.participants);
        data.addProperty("image", url(p.str("image")));
        data.addProperty("is_brand_shareable", p.flag("is_brand_shareable") ? "1" : "0");
        data.addProperty("is_rewarded", p.flag("is_rewarded") ? "1" : "0");
        data.addProperty("brand_name", p.str("brand_name"));
        data.addProperty("brand_logo", url(p.str("brand_logo")));
        data.addProperty("is_potential", p.flag("is_potential") ? "1" : "0");
        data.addProperty("is_introduced", p.flag("is_introduced") ? 1 : 0);
        data.addProperty("is_result_shareable", p.flag("is_result_shareable") ? 1 : 0);
        data.addProperty("pulse_id", p.id);
        data.addProperty("client_id", p.str("client_id").isEmpty() ? "null" : p.str("client_id"));
        JsonObject json = new JsonObject();
        json.addProperty("data_token", p.token);
        json.add("data", data);
        return json;
    }

    JsonObject pulseResponse(Pulse p) {
        JsonObject json = new JsonObject();
        json.add("pulse", feedItem(p));
        return json;
    }

    /** {"data_token", "data": {..., "answers": [{"option_token", "option": {...}}]}} (model/PulseQuestion.parse). */
    JsonObject questionJson(Question q) {
        JsonObject data = new JsonObject();
        for (Map.Entry<String, JsonElement> e : q.json.entrySet()) {
            if (!e.getKey().equals("answers")) {
                data.add(e.getKey(), e.getValue());
            }
        }
        if (data.has("image")) {
            data.addProperty("image", url(data.get("image").getAsString()));
        }
        data.addProperty("pre_qualifying", q.prequal);
        data.addProperty("sequence", q.sequence);
        if (!data.has("max_length")) {
            data.addProperty("max_length", 200);
        }
        if (!data.has("timout_pause")) {
            data.addProperty("timout_pause", 30);
        }
        JsonArray answers = new JsonArray();
        for (Option o : q.answers) {
            JsonObject option = new JsonObject();
            option.addProperty("text", o.text);
            option.addProperty("image", o.json.has("image") ? url(o.json.get("image").getAsString()) : "");
            option.addProperty("sequence", o.sequence);
            option.addProperty("selected", false);
            option.addProperty("pre_qualified", !o.json.has("pre_qualified") || o.json.get("pre_qualified").getAsBoolean());
            option.addProperty("anchor", o.json.has("anchor") ? o.json.get("anchor").getAsInt() : 0);
            JsonObject answer = new JsonObject();
            answer.addProperty("option_token", o.token);
            answer.add("option", option);
            answers.add(answer);
        }
        data.add("answers", answers);
        JsonObject json = new JsonObject();
        json.addProperty("data_token", q.token);
        json.add("data", data);
        return json;
    }

    JsonObject ratingJson(Pulse p, User u) {
        JsonObject r = p.json.has("rating") ? p.json.getAsJsonObject("rating") : new JsonObject();
        JsonObject data = new JsonObject();
        data.addProperty("rating_min", r.has("min") ? r.get("min").getAsInt() : 1);
        data.addProperty("rating_max", r.has("max") ? r.get("max").getAsInt() : 5);
        data.addProperty("rating_step", r.has("step") ? r.get("step").getAsInt() : 1);
        Integer given = ratings.containsKey(p.id) ? ratings.get(p.id).get(u.id) : null;
        data.addProperty("rating_value", given == null ? 0 : given);
        JsonObject json = new JsonObject();
        json.addProperty("data_token", p.ratingToken);
        json.add("data", data);
        return json;
    }

    /** The reward cards shown after answering, with the values the user will have then. */
    JsonArray cards(Pulse p, User u) {
        int exp = u.expPoints();
        int gain = p.num("exp_points") + p.num("bonus_points");
        int before = levelIndex(exp);
        int after = levelIndex(exp + gain);
        JsonObject next = level(after + 1);
        double cash = pulseReward(p, u);
        JsonArray cards = new JsonArray();
        if (cash > 0) {
            double balance = u.cashBalance + cash;
            JsonObject c = new JsonObject();
            c.addProperty("type", "reward_card");
            c.addProperty("sequence", 4);
            c.addProperty("title", "You earned a reward");
            c.addProperty("header", p.str("brand_name"));
            c.addProperty("reward", money(cash));
            c.addProperty("cash_reward", cash);
            c.addProperty("cash_balance", balance);
            c.addProperty("cash_minimum", cashMinimum());
            c.addProperty("cash_remaining", Math.max(0, cashMinimum() - balance));
            c.addProperty("info", "Cash out when your balance reaches " + money(cashMinimum()));
            c.addProperty("message", "Thanks for answering " + p.str("title"));
            c.add("rating", ratingJson(p, u));
            cards.add(c);
        }
        JsonObject points = new JsonObject();
        points.addProperty("type", "points_card");
        points.addProperty("sequence", 3);
        points.addProperty("title", "Points earned");
        points.addProperty("points", gain);
        points.addProperty("exp_points", exp + gain);
        points.addProperty("current_level", level(after).get("level").getAsInt());
        points.addProperty("next_level", next.get("level").getAsInt());
        points.addProperty("points_to_next_level", Math.max(0, next.get("points").getAsInt() - exp - gain));
        points.addProperty("next_level_reward", next.get("reward").getAsDouble());
        points.addProperty("has_bonus", p.num("bonus_points") > 0 ? 1 : 0);
        points.addProperty("bonus_points", p.num("bonus_points"));
        points.addProperty("bonus_message", p.str("bonus_message"));
        points.add("rating", ratingJson(p, u));
        cards.add(points);
        if (after > before) {
            JsonObject c = new JsonObject();
            c.addProperty("type", "level_up_card");
            c.addProperty("sequence", 2);
            c.addProperty("title", "Level up!");
            c.addProperty("previous_level", level(before).get("level").getAsInt());
            c.addProperty("current_level", level(after).get("level").getAsInt());
            c.addProperty("next_level", next.get("level").getAsInt());
            c.addProperty("current_level_reward", level(after).get("reward").getAsDouble());
            c.addProperty("next_level_reward", next.get("reward").getAsDouble());
            c.addProperty("points_to_next_level", Math.max(0, next.get("points").getAsInt() - exp - gain));
            c.addProperty("exp_points", exp + gain);
            c.add("rating", ratingJson(p, u));
            cards.add(c);
        }
        JsonObject thanks = new JsonObject();
        thanks.addProperty("type", "thanks_card");
        thanks.addProperty("sequence", 1);
        thanks.addProperty("title", "Thank you");
        thanks.addProperty("message", "Your answers have been recorded.");
        thanks.add("rating", ratingJson(p, u));
        cards.add(thanks);
        return cards;
    }

    /** The enrol answer at the root (model/PulseEnrol.parse). */
    JsonObject enrolJson(Pulse p, User u, String status, int position) {
        JsonObject json = new JsonObject();
        json.addProperty("queue_status", status);
        json.addProperty("queue_position", position);
        json.addProperty("ably_presence_channel", pulseChannel(p, u));
        json.addProperty("exp_points", p.num("exp_points"));
        json.addProperty("has_bonus", p.num("bonus_points") > 0 ? 1 : 0);
        json.addProperty("bonus_points", p.num("bonus_points"));
        json.addProperty("bonus_message", p.str("bonus_message"));
        json.addProperty("timeout_seconds", p.json.has("timeout_seconds") ? p.num("timeout_seconds") : 300);
        JsonObject questions = new JsonObject();
        questions.addProperty("data_token", p.questionsToken);
        JsonArray list = new JsonArray();
        for (Question q : p.questions) {
            list.add(questionJson(q));
        }
        questions.add("data", list);
        json.add("questions", questions);
        JsonArray prequal = new JsonArray();
        for (Question q : p.prequal) {
            prequal.add(questionJson(q));
        }
        json.add("pre_qualifying_questions", prequal);
        json.add("cards", cards(p, u));
        json.add("pulse", feedItem(p));
        return json;
    }

    /** One question's results over all answers, with this user's own answer (model/PulseResult.parse). */
    JsonObject resultJson(Pulse p, Question q, User me) {
        Map<String, Response> all = responses.containsKey(p.id) ? responses.get(p.id) : new HashMap<String, Response>();
        JsonObject json = new JsonObject();
        json.addProperty("question_id", q.token);
        json.addProperty("question_text", q.json.get("text").getAsString());
        json.addProperty("question_format", q.format);
        JsonArray answers = new JsonArray();
        JsonArray mine = new JsonArray();
        Response own = all.get(me.id);
        if (q.format.equals("Slider")) {
            int count = 0;
            double sum = 0;
            for (Response r : all.values()) {
                if (r.sliders.containsKey(q.token)) {
                    count++;
                    sum += r.sliders.get(q.token);
                }
            }
            JsonObject a = new JsonObject();
            a.addProperty("id", q.token);
            a.addProperty("text", q.json.get("text").getAsString());
            a.addProperty("answer", "");
            a.addProperty("image", "");
            a.addProperty("count", count);
            a.addProperty("perc", 100.0);
            a.addProperty("score", 0.0);
            a.addProperty("average", count == 0 ? 0 : Math.round(sum / count * 10) / 10.0);
            answers.add(a);
            if (own != null && own.sliders.containsKey(q.token)) {
                JsonObject r = new JsonObject();
                r.addProperty("answer_id", q.token);
                r.addProperty("answer_text", String.valueOf(own.sliders.get(q.token)));
                r.addProperty("answer_image", "");
                r.addProperty("rank", 0);
                r.addProperty("value", (double) own.sliders.get(q.token));
                mine.add(r);
            }
        } else {
            int total = 0;
            for (Response r : all.values()) {
                if (r.options.containsKey(q.token) && !r.options.get(q.token).isEmpty()) {
                    total++;
                }
            }
            int n = q.answers.size();
            for (Option o : q.answers) {
                int count = 0;
                double score = 0;
                for (Response r : all.values()) {
                    Map<String, Integer> chosen = r.options.get(q.token);
                    if (chosen != null && chosen.containsKey(o.token)) {
                        count++;
                        int rank = chosen.get(o.token);
                        if (rank > 0) {
                            score += n - rank + 1;
                        }
                    }
                }
                JsonObject a = new JsonObject();
                a.addProperty("id", o.token);
                a.addProperty("text", o.text);
                a.addProperty("answer", o.text);
                a.addProperty("image", o.json.has("image") ? url(o.json.get("image").getAsString()) : "");
                a.addProperty("count", count);
                a.addProperty("perc", total == 0 ? 0 : Math.round(count * 1000.0 / total) / 10.0);
                a.addProperty("score", count == 0 ? 0 : Math.round(score / count * 10) / 10.0);
                a.addProperty("average", 0.0);
                answers.add(a);
                if (own != null && own.options.containsKey(q.token) && own.options.get(q.token).containsKey(o.token)) {
                    JsonObject r = new JsonObject();
                    r.addProperty("answer_id", o.token);
                    r.addProperty("answer_text", o.text);
                    r.addProperty("answer_image", a.get("image").getAsString());
                    r.addProperty("rank", own.options.get(q.token).get(o.token));
                    r.addProperty("value", 0.0);
                    mine.add(r);
                }
            }
        }
        // image circles by share, rankings by score: the app sorts them so in place, after picking the user's own
        List<JsonObject> ordered = new ArrayList<>();
        answers.forEach(e -> ordered.add(e.getAsJsonObject()));
        String key = q.format.equals("Image") ? "perc" : q.format.equals("Drag & Drop") ? "score" : null;
        if (key != null) {
            ordered.sort((x, y) -> Double.compare(y.get(key).getAsDouble(), x.get(key).getAsDouble()));
        }
        JsonArray sorted = new JsonArray();
        ordered.forEach(sorted::add);
        json.add("answers", sorted);
        json.add("user_response", mine);
        return json;
    }

    /** {"results": [...]} for the questions with countable answers (not free text). */
    JsonObject resultsJson(Pulse p, User me) {
        JsonArray results = new JsonArray();
        List<Question> ordered = new ArrayList<>(p.questions);
        Collections.sort(ordered, (a, b) -> Integer.compare(a.sequence, b.sequence));
        for (Question q : ordered) {
            if (!q.format.equals("Free Text")) {
                results.add(resultJson(p, q, me));
            }
        }
        JsonObject json = new JsonObject();
        json.add("results", results);
        return json;
    }

    /** {meta{type,time}, header{...}, body{...}, action{data_token}} (model/ActivityModel.parse). */
    JsonObject activityJson(Activity a) {
        JsonObject meta = new JsonObject();
        meta.addProperty("type", a.type);
        meta.addProperty("time", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date(a.time)));
        JsonObject action = new JsonObject();
        action.addProperty("data_token", a.actionToken);
        JsonObject json = new JsonObject();
        json.addProperty("id", a.id);
        json.add("meta", meta);
        json.add("header", a.header);
        json.add("body", a.body);
        json.add("action", action);
        return json;
    }

    /** {id, code, name, description, image, color, is_member, is_private, data_token} (model/Group.parse). */
    JsonObject groupJson(Group g, User u) {
        JsonObject json = new JsonObject();
        json.addProperty("id", g.id);
        json.addProperty("code", g.code);
        json.addProperty("name", g.json.get("name").getAsString());
        json.addProperty("description", g.json.get("description").getAsString());
        json.addProperty("image", url(g.json.get("image").getAsString()));
        json.addProperty("color", g.json.get("color").getAsString());
        json.addProperty("is_member", u.groups.contains(g.id));
        json.addProperty("is_private", g.isPrivate);
        String membership = u.groups.contains(g.id) ? membershipToken(u.id, g.id) : null;
        json.addProperty("data_token", membership == null ? "" : membership);
        int members = 0;
        for (User other : users.values()) {
            if (other.groups.contains(g.id)) {
                members++;
            }
        }
        json.addProperty("members_count", members);
        return json;
    }

    /** {"groups": {"categories": [{id, name, groups: [...]}], "featured": [...]}} (model/GroupsData.parse); private groups are listed too (the app shows them locked and asks for their private code). */
    JsonObject groupsJson(User u) {
        JsonArray categoryList = new JsonArray();
        JsonArray featured = new JsonArray();
        for (JsonObject c : categories) {
            JsonArray list = new JsonArray();
            for (Group g : groups.values()) {
                if (g.category.equals(c.get("id").getAsString())) {
                    list.add(groupJson(g, u));
                }
            }
            JsonObject category = new JsonObject();
            category.addProperty("id", c.get("id").getAsString());
            category.addProperty("name", c.get("name").getAsString());
            category.add("groups", list);
            categoryList.add(category);
        }
        for (Group g : groups.values()) {
            if (g.featured) {
                featured.add(groupJson(g, u));
            }
        }
        JsonObject groupsObj = new JsonObject();
        groupsObj.add("categories", categoryList);
        groupsObj.add("featured", featured);
        JsonObject json = new JsonObject();
        json.add("groups", groupsObj);
        return json;
    }

    /** {"demographics": {"data_token", "data": [{text, type, category, image_url, question, values{rules, options}}]}}. */
    JsonObject demographicsJson(User u) {
        JsonArray list = new JsonArray();
        for (Demographic d : demographics) {
            Set<String> chosen = u.demographics.containsKey(d.id) ? u.demographics.get(d.id) : new LinkedHashSet<String>();
            JsonArray options = new JsonArray();
            for (Option o : d.options) {
                JsonObject option = new JsonObject();
                option.addProperty("option_token", o.token);
                option.addProperty("text", o.text);
                option.addProperty("selected", chosen.contains(o.token));
                options.add(option);
            }
            JsonObject values = new JsonObject();
            values.addProperty("rules", d.json.get("rules").getAsString());
            values.add("options", options);
            JsonObject item = new JsonObject();
            item.addProperty("text", d.json.get("text").getAsString());
            item.addProperty("type", d.json.get("type").getAsString());
            item.addProperty("category", d.json.get("category").getAsString());
            item.addProperty("image_url", "");
            item.addProperty("question", d.json.get("question").getAsString());
            item.add("values", values);
            list.add(item);
        }
        JsonObject demographicsObj = new JsonObject();
        demographicsObj.addProperty("data_token", u.dataToken);
        demographicsObj.add("data", list);
        JsonObject json = new JsonObject();
        json.add("demographics", demographicsObj);
        return json;
    }

    static JsonObject pagination(int page, int perPage, int total) {
        JsonObject p = new JsonObject();
        p.addProperty("current_page", page);
        p.addProperty("last_page", Math.max(1, (total + perPage - 1) / perPage));
        p.addProperty("per_page", perPage);
        p.addProperty("total", total);
        return p;
    }

    static JsonObject status(int code, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("status_code", code);
        if (message != null) {
            json.addProperty("message", message);
        }
        return json;
    }

    static JsonPrimitive bool(boolean b) {
        return new JsonPrimitive(b);
    }

    // ------------------------------------------------------------------ images

    synchronized String saveUpload(String userId, byte[] bytes) {
        String name = "avatar-" + userId + "-" + (++nextId) + ".jpg";
        uploads.put(name, bytes);
        return name;
    }

    /** An uploaded image, or a plain coloured square PNG for any other name (seed art, "name/NxN" sizes). */
    synchronized byte[] image(String name) {
        String decoded = BackendServer.urlDecode(name);
        String base = decoded.contains("/") ? decoded.substring(0, decoded.indexOf('/')) : decoded;
        if (uploads.containsKey(base)) {
            return uploads.get(base);
        }
        int hash = base.hashCode();
        return solidPng(64, 64, 0x40 + ((hash >> 16) & 0x7f), 0x40 + ((hash >> 8) & 0x7f), 0x40 + (hash & 0x7f));
    }

    static byte[] solidPng(int w, int h, int r, int g, int b) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < h; y++) {
                raw.write(0);
                for (int x = 0; x < w; x++) {
                    raw.write(r);
                    raw.write(g);
                    raw.write(b);
                }
            }
            Deflater deflater = new Deflater();
            deflater.setInput(raw.toByteArray());
            deflater.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            while (!deflater.finished()) {
                z.write(buf, 0, deflater.deflate(buf));
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            writeInt(ihdr, w);
            writeInt(ihdr, h);
            ihdr.write(new byte[]{8, 2, 0, 0, 0});
            chunk(png, "IHDR", ihdr.toByteArray());
            chunk(png, "IDAT", z.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        writeInt(out, data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write((v >>> 24) & 0xff);
        out.write((v >>> 16) & 0xff);
        out.write((v >>> 8) & 0xff);
        out.write(v & 0xff);
    }
}
