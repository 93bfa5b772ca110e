// Backend stand-in: activity feed, feedback, groups (join by code / private code, leave), friends and requests, leaderboards.
package com.cyralia.onepulse.server;

import com.cyralia.onepulse.server.BackendServer.ApiError;
import com.cyralia.onepulse.server.BackendServer.Auth;
import com.cyralia.onepulse.server.BackendServer.Call;
import com.cyralia.onepulse.server.Store.Activity;
import com.cyralia.onepulse.server.Store.Earning;
import com.cyralia.onepulse.server.Store.Group;
import com.cyralia.onepulse.server.Store.Pulse;
import com.cyralia.onepulse.server.Store.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class SocialApi {

    private final BackendServer server;
    private final Store store;

    SocialApi(BackendServer server, Store store) {
        this.server = server;
        this.store = store;
    }

    void register() {
        server.route("GET", "/activity/{}", Auth.USER, this::activity);
        server.route("POST", "/feedback", Auth.USER, this::feedback);
        server.route("GET", "/groups", Auth.USER, c -> store.groupsJson(c.user));
        server.route("POST", "/groups/join", Auth.USER, this::join);
        server.route("POST", "/groups/{}/leave", Auth.USER, this::leave);
        server.route("GET", "/friends", Auth.USER, this::friends);
        server.route("GET", "/friends/invited", Auth.USER, this::invited);
        server.route("POST", "/friends", Auth.USER, this::addFriend);
        server.route("POST", "/friends/requests/{}/accept", Auth.USER, this::acceptFriend);
        server.route("GET", "/leaderboards/{}", Auth.USER, this::leaderboard);
    }

    /** GET /activity/{messages|results}?page=N: {"pagination", "messages"}, newest first; page 1 of messages clears the unread count. */
    private JsonObject activity(Call c) {
        boolean results = "results".equals(c.param(0));
        int perPage = store.seed.get("activity_per_page").getAsInt();
        int page = (int) Math.max(1, c.queryLong("page", 1));
        List<Activity> list = new ArrayList<>();
        List<Activity> own = store.activities.get(c.user.id);
        if (own != null) {
            for (Activity a : own) {
                if (a.isResult() == results) {
                    list.add(a);
                }
            }
        }
        Collections.sort(list, (a, b) -> a.time != b.time ? Long.compare(b.time, a.time) : Long.compare(b.id, a.id));
        JsonArray messages = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(list.size(), page * perPage); i++) {
            messages.add(store.activityJson(list.get(i)));
        }
        if (!results && page == 1) {
            c.user.notificationCount = 0;
        }
        JsonObject json = new JsonObject();
        json.add("pagination", Store.pagination(page, perPage, list.size()));
        json.add("messages", messages);
        return json;
    }

    private JsonObject feedback(Call c) {
        String message = c.required("message").trim();
        store.feedback.add(c.user.id + "|" + message);
        return Store.status(200, "Thanks for your feedback!");
    }

    // ------------------------------------------------------------------ groups

    /**
     * Code → a group (its code, or the private code of a private group) to join; or another user's
     * invite code, which makes you friends.
     */
    private JsonObject join(Call c) {
        String code = c.required("code").trim();
        User u = c.user;
        Group found = null;
        for (Group g : store.groups.values()) {
            if ((!g.isPrivate && g.code.equalsIgnoreCase(code)) || (g.privateCode != null && g.privateCode.equalsIgnoreCase(code))) {
                found = g;
            }
        }
        if (found == null) {
            for (User other : store.users.values()) {
                if (other != u && other.inviteCode.equalsIgnoreCase(code)) {
                    befriend(u, other);
                    JsonObject json = store.groupsJson(u);
                    json.addProperty("status_code", 200);
                    json.addProperty("message", "You and " + other.displayName + " are now friends.");
                    return json;
                }
            }
            throw new ApiError(404, "Invalid code", "There is no group with the code " + code + ".");
        }
        if (!u.groups.contains(found.id)) {
            int before = store.feed(u).size();
            u.groups.add(found.id);
            store.memberships.put(store.token(), new String[]{u.id, found.id});
            Activity a = new Activity();
            a.type = "community_joined_message";
            a.header.addProperty("text", found.json.get("name").getAsString());
            a.header.addProperty("image", store.url(found.json.get("image").getAsString()));
            store.addActivity(u.id, a, true);
            int added = store.feed(u).size() - before;
            if (added > 0) {
                u.pulseCount += added;
                store.publishPulseCount(u);
            }
        }
        JsonObject json = store.groupsJson(u);
        json.addProperty("status_code", 200);
        json.addProperty("message", "You joined " + found.json.get("name").getAsString() + ".");
        return json;
    }

    /** POST /groups/{membership data_token}/leave. */
    private JsonObject leave(Call c) {
        String[] membership = store.memberships.get(c.param(0));
        if (membership == null || !membership[0].equals(c.user.id)) {
            throw new ApiError(404, "Error", "You are not a member of this group.");
        }
        store.memberships.remove(c.param(0));
        c.user.groups.remove(membership[1]);
        for (Pulse p : store.pulses.values()) {
            if (membership[1].equals(p.group)) {
                store.release(p, c.user.id);
            }
        }
        JsonObject json = store.groupsJson(c.user);
        json.addProperty("status_code", 200);
        json.addProperty("message", "You left the group.");
        return json;
    }

    // ------------------------------------------------------------------ friends

    private void befriend(User a, User b) {
        a.friends.add(b.id);
        b.friends.add(a.id);
        Activity toA = new Activity();
        toA.type = "invite_accepted_message";
        toA.header.addProperty("text", "You and " + b.displayName + " are now friends");
        toA.header.addProperty("image", b.avatar == null ? "" : store.url(b.avatar));
        store.addActivity(a.id, toA, true);
        Activity toB = new Activity();
        toB.type = "invite_accepted_message";
        toB.header.addProperty("text", "You and " + a.displayName + " are now friends");
        toB.header.addProperty("image", a.avatar == null ? "" : store.url(a.avatar));
        store.addActivity(b.id, toB, true);
    }

    private JsonObject friendJson(User friend, User me) {
        JsonObject json = new JsonObject();
        json.addProperty("display_name", friend.displayName);
        json.addProperty("avatar", friend.avatar == null ? "" : store.url(friend.avatar));
        json.addProperty("exp_points", String.valueOf(friend.expPoints()));
        json.addProperty("generated_earnings", Store.money(store.generatedEarnings(friend, me)));
        return json;
    }

    private JsonObject friends(Call c) {
        JsonArray list = new JsonArray();
        for (String id : c.user.friends) {
            User f = store.users.get(id);
            if (f != null) {
                list.add(friendJson(f, c.user));
            }
        }
        JsonObject json = new JsonObject();
        json.add("friends", list);
        return json;
    }

    /** The users who signed up with this user's invite code. */
    private JsonObject invited(Call c) {
        JsonArray list = new JsonArray();
        for (User f : store.users.values()) {
            if (c.user.id.equals(f.invitedBy)) {
                list.add(friendJson(f, c.user));
            }
        }
        JsonObject json = new JsonObject();
        json.add("friends", list);
        return json;
    }

    /** A friend request by username: the other user gets an invite_received_message whose action accepts it. */
    private JsonObject addFriend(Call c) {
        String username = c.required("username").trim();
        User other = store.userByName(username);
        if (other == null || other.isGuest()) {
            throw new ApiError(404, "Not found", "There is no user called " + username + ".");
        }
        if (other == c.user) {
            throw ApiError.invalid("username", "You cannot add yourself.");
        }
        if (c.user.friends.contains(other.id)) {
            throw ApiError.invalid("username", "You are already friends with " + other.displayName + ".");
        }
        String token = store.token();
        store.friendRequests.put(token, new String[]{c.user.id, other.id});
        Activity received = new Activity();
        received.type = "invite_received_message";
        received.actionToken = token;
        received.header.addProperty("text", c.user.displayName + " wants to be your friend");
        received.header.addProperty("image", c.user.avatar == null ? "" : store.url(c.user.avatar));
        store.addActivity(other.id, received, true);
        Activity sent = new Activity();
        sent.type = "invite_sent_message";
        sent.header.addProperty("text", "You asked " + other.displayName + " to be your friend");
        sent.header.addProperty("image", other.avatar == null ? "" : store.url(other.avatar));
        store.addActivity(c.user.id, sent, false);
        return Store.status(200, "Friend request sent to " + other.displayName + ".");
    }

    private JsonObject acceptFriend(Call c) {
        String[] request = store.friendRequests.get(c.param(0));
        if (request == null || !request[1].equals(c.user.id)) {
            throw new ApiError(404, "Error", "This friend request is no longer valid.");
        }
        store.friendRequests.remove(c.param(0));
        User from = store.users.get(request[0]);
        if (from == null) {
            throw new ApiError(404, "Error", "This user has left OnePulse.");
        }
        befriend(c.user, from);
        return Store.status(200, "You and " + from.displayName + " are now friends.");
    }

    // ------------------------------------------------------------------ leaderboards

    /**
     * GET /leaderboards/{earnings|experience}?from=yyyy-MM-dd'T'HH:mm:ssZ: every (non-guest) user
     * ranked by what they earned since then, and the same ranking among the user and friends.
     */
    private JsonObject leaderboard(Call c) {
        final boolean earnings = "earnings".equals(c.param(0));
        if (!earnings && !"experience".equals(c.param(0))) {
            throw new ApiError(404, "Error", "Unknown leaderboard.");
        }
        long from = 0;
        String fromText = c.query("from");
        if (fromText != null && !fromText.isEmpty()) {
            try {
                from = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(fromText).getTime();
            } catch (ParseException e) {
                throw ApiError.invalid("from", "Dates look like 2026-01-31T00:00:00+0000.");
            }
        }
        List<Object[]> all = new ArrayList<>();
        for (User u : store.users.values()) {
            if (u.isGuest()) {
                continue;
            }
            int exp = 0;
            double cash = 0;
            for (Earning e : u.history) {
                if (e.time >= from) {
                    exp += e.exp;
                    cash += e.cash;
                }
            }
            all.add(new Object[]{u, exp, cash});
        }
        Collections.sort(all, (a, b) -> earnings
                ? Double.compare((Double) b[2], (Double) a[2])
                : Integer.compare((Integer) b[1], (Integer) a[1]));
        JsonArray board = new JsonArray();
        JsonArray friends = new JsonArray();
        int rank = 0;
        int friendRank = 0;
        for (Object[] row : all) {
            User u = (User) row[0];
            rank++;
            board.add(entry(u, rank, (Integer) row[1], (Double) row[2]));
            if (u == c.user || c.user.friends.contains(u.id)) {
                friendRank++;
                friends.add(entry(u, friendRank, (Integer) row[1], (Double) row[2]));
            }
        }
        JsonObject json = new JsonObject();
        json.add("leaderboard", board);
        json.add("friends", friends);
        return json;
    }

    private JsonObject entry(User u, int rank, int exp, double cash) {
        JsonObject json = new JsonObject();
        json.addProperty("rank", rank);
        json.addProperty("avatar", u.avatar == null ? "" : store.url(u.avatar));
        json.addProperty("display_name", u.displayName);
        json.addProperty("earnings", Store.money(cash));
        json.addProperty("experience", String.valueOf(exp));
        return json;
    }
}
