// Backend stand-in: pulses feed (pages, delete, unlock by code), enrol with a queue, answers turned into points and results, ratings.
package com.cyralia.onepulse.server;

import com.cyralia.onepulse.server.BackendServer.ApiError;
import com.cyralia.onepulse.server.BackendServer.Auth;
import com.cyralia.onepulse.server.BackendServer.Call;
import com.cyralia.onepulse.server.Store.Activity;
import com.cyralia.onepulse.server.Store.Option;
import com.cyralia.onepulse.server.Store.Pulse;
import com.cyralia.onepulse.server.Store.Question;
import com.cyralia.onepulse.server.Store.Response;
import com.cyralia.onepulse.server.Store.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class PulseApi {

    private final BackendServer server;
    private final Store store;

    PulseApi(BackendServer server, Store store) {
        this.server = server;
        this.store = store;
    }

    void register() {
        server.route("GET", "/pulses", Auth.USER, this::feed);
        server.route("POST", "/pulses/unlock", Auth.USER, this::unlock);
        server.route("GET", "/pulses/{}", Auth.USER, this::pulse);
        server.route("DELETE", "/pulses/{}", Auth.USER, this::delete);
        server.route("POST", "/pulses/{}/enrol", Auth.USER, this::enrol);
        server.route("POST", "/answers/{}", Auth.USER, this::answers);
        server.route("POST", "/ratings/{}", Auth.USER, this::rating);
        server.route("GET", "/results/{}", Auth.USER, this::results);
    }

    private Pulse byToken(String token) {
        Pulse p = store.pulseByToken(token);
        if (p == null) {
            throw new ApiError(400, "Error", "This pulse is no longer available.");
        }
        return p;
    }

    /** GET /pulses?page=N: {"pagination", "pulses"}, newest first; page 1 clears the new-pulse count. */
    private JsonObject feed(Call c) {
        User u = c.user;
        int perPage = store.seed.get("feed_per_page").getAsInt();
        int page = (int) Math.max(1, c.queryLong("page", 1));
        List<Pulse> list = store.feed(u);
        JsonArray pulses = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(list.size(), page * perPage); i++) {
            pulses.add(store.feedItem(list.get(i)));
        }
        if (page == 1) {
            u.pulseCount = 0;
        }
        JsonObject json = new JsonObject();
        json.add("pagination", Store.pagination(page, perPage, list.size()));
        json.add("pulses", pulses);
        return json;
    }

    private JsonObject pulse(Call c) {
        Pulse p = byToken(c.param(0));
        if (p.closed) {
            throw new ApiError(400, "Pulse closed", "This pulse has closed.");
        }
        return store.pulseResponse(p);
    }

    private JsonObject delete(Call c) {
        Pulse p = byToken(c.param(0));
        c.user.deleted.add(p.id);
        c.user.unlocked.remove(p.id);
        store.release(p, c.user.id);
        return Store.status(200, "The pulse was removed from your feed.");
    }

    /** A pulse code (typed or from a link) unlocks its pulse for the user. */
    private JsonObject unlock(Call c) {
        String code = c.required("code").trim();
        Pulse found = null;
        for (Pulse p : store.pulses.values()) {
            if (p.code != null && p.code.equalsIgnoreCase(code)) {
                found = p;
            }
        }
        if (found == null) {
            throw new ApiError(404, "Invalid code", "There is no pulse with the code " + code + ".");
        }
        if (found.closed) {
            throw new ApiError(410, "Pulse closed", "This pulse has closed.");
        }
        if (c.user.completed.contains(found.id)) {
            throw new ApiError(409, "Already answered", "You have already answered this pulse.");
        }
        c.user.deleted.remove(found.id);
        c.user.unlocked.add(found.id);
        return store.pulseResponse(found);
    }

    /**
     * Enrol: 410 when closed or already answered. A pulse with a queue_capacity seats that many
     * users at a time; the others are "queued" with a position and are moved up on their
     * presence channel as seats free.
     */
    private JsonObject enrol(Call c) {
        Pulse p = store.pulseByToken(c.param(0));
        if (p == null) {
            throw new ApiError(404, "Error", "This pulse is no longer available.");
        }
        User u = c.user;
        if (p.closed) {
            throw new ApiError(410, "Pulse closed", "This pulse has closed.");
        }
        if (u.completed.contains(p.id)) {
            throw new ApiError(410, "Already answered", "You have already answered this pulse.");
        }
        String status = "enroled";
        int position = 0;
        if (p.queueCapacity > 0) {
            if (p.queue.contains(u.id)) {
                status = "queued";
                position = p.queue.indexOf(u.id) + 1;
            } else if (!p.active.contains(u.id)) {
                if (p.active.size() < p.queueCapacity) {
                    p.active.add(u.id);
                } else {
                    p.queue.add(u.id);
                    status = "queued";
                    position = p.queue.size();
                }
            }
        }
        return store.enrolJson(p, u, status, position);
    }

    /** Reads one question of the answers body into the response; false when it carried no answer. */
    private boolean read(Pulse p, JsonObject item, Response r) {
        Question q = p.question(item.has("data_token") ? item.get("data_token").getAsString() : "");
        if (q == null) {
            throw ApiError.invalid("questions", "An answer names a question this pulse does not have.");
        }
        JsonObject data = item.has("data") ? item.getAsJsonObject("data") : new JsonObject();
        boolean answered = false;
        if (data.has("answers")) {
            Map<String, Integer> chosen = new LinkedHashMap<>();
            for (JsonElement e : data.getAsJsonArray("answers")) {
                JsonObject a = e.getAsJsonObject();
                Option o = q.option(a.has("option_token") ? a.get("option_token").getAsString() : "");
                if (o == null) {
                    throw ApiError.invalid("answers", "An answer names an option this question does not have.");
                }
                JsonObject option = a.has("option") ? a.getAsJsonObject("option") : new JsonObject();
                if (option.has("rank")) {
                    chosen.put(o.token, option.get("rank").getAsInt());
                } else if (!option.has("selected") || option.get("selected").getAsBoolean()) {
                    chosen.put(o.token, 0);
                }
            }
            int max = q.json.has("max_answers") ? q.json.get("max_answers").getAsInt() : 1;
            boolean ranking = q.format.equals("Drag & Drop");
            if (!ranking && chosen.size() > Math.max(1, max)) {
                throw ApiError.invalid("answers", "Too many answers for: " + q.json.get("text").getAsString());
            }
            if (!chosen.isEmpty()) {
                r.options.put(q.token, chosen);
                answered = true;
            }
        }
        if (q.format.equals("Slider") && data.has("slider_value")) {
            r.sliders.put(q.token, data.get("slider_value").getAsInt());
            answered = true;
        }
        if (q.format.equals("Free Text") && data.has("text_value")) {
            String text = data.get("text_value").getAsString().trim();
            if (!text.isEmpty()) {
                r.texts.put(q.token, text);
                answered = true;
            }
        }
        if (data.has("comment") && !data.get("comment").getAsString().isEmpty()) {
            r.comments.put(q.token, data.get("comment").getAsString());
        }
        if (q.prequal && r.options.containsKey(q.token)) {
            for (String token : r.options.get(q.token).keySet()) {
                Option o = q.option(token);
                if (o.json.has("pre_qualified") && !o.json.get("pre_qualified").getAsBoolean()) {
                    r.qualified = false;
                }
            }
        }
        return answered;
    }

    /**
     * POST /answers/{questions data_token}: {"questions": [...], "pre_qualifying_questions": [...]}.
     * Qualified answers are stored for the results and earn the pulse's points (and cash when
     * rewarded); the pulse leaves the feed either way.
     */
    private JsonObject answers(Call c) {
        Pulse p = store.pulseByQuestionsToken(c.param(0));
        if (p == null) {
            throw new ApiError(404, "Error", "This pulse is no longer available.");
        }
        User u = c.user;
        if (u.completed.contains(p.id)) {
            throw new ApiError(409, "Already answered", "You have already answered this pulse.");
        }
        if (p.closed) {
            throw new ApiError(410, "Pulse closed", "This pulse has closed.");
        }
        JsonObject body = c.json().getAsJsonObject();
        Response r = new Response(u.id);
        if (body.has("pre_qualifying_questions")) {
            for (JsonElement e : body.getAsJsonArray("pre_qualifying_questions")) {
                read(p, e.getAsJsonObject(), r);
            }
        }
        int answered = 0;
        if (body.has("questions")) {
            for (JsonElement e : body.getAsJsonArray("questions")) {
                if (read(p, e.getAsJsonObject(), r)) {
                    answered++;
                }
            }
        }
        if (r.qualified && answered == 0) {
            throw ApiError.invalid("questions", "No answers were sent.");
        }
        u.completed.add(p.id);
        u.unlocked.remove(p.id);
        store.release(p, u.id);
        p.participants++;
        JsonObject json = Store.status(200, r.qualified ? "Thanks for your answers." : "Thanks! This pulse is not for you this time.");
        json.addProperty("qualified", r.qualified);
        if (r.qualified) {
            store.responses.computeIfAbsent(p.id, k -> new LinkedHashMap<>()).put(u.id, r);
            double cash = store.pulseReward(p, u);
            store.credit(u, p.num("exp_points") + p.num("bonus_points"), cash, "pulse " + p.id);
            if (p.flag("is_result_shareable")) {
                store.addActivity(u.id, resultActivity(p, u), false);
            }
        }
        json.addProperty("exp_points", u.expPoints());
        json.addProperty("cash_balance", Store.money(u.cashBalance));
        return json;
    }

    /** The activity-feed "results" item of an answered pulse; its action data_token opens the results. */
    private Activity resultActivity(Pulse p, User u) {
        Activity a = new Activity();
        a.type = "pulse_result_message";
        a.actionToken = p.questionsToken;
        a.header.addProperty("image", store.url(p.str("brand_logo")));
        a.header.addProperty("text", p.str("title"));
        a.header.addProperty("header", p.str("brand_name"));
        a.body.addProperty("image", store.url(p.str("image")));
        List<Question> ordered = new ArrayList<>(p.questions);
        Collections.sort(ordered, (x, y) -> Integer.compare(x.sequence, y.sequence));
        for (Question q : ordered) {
            if (q.format.equals("Free Text") || q.format.equals("Slider") || q.format.equals("Drag & Drop")) {
                continue;
            }
            JsonObject result = store.resultJson(p, q, u);
            JsonObject top = null;
            for (JsonElement e : result.getAsJsonArray("answers")) {
                if (top == null || e.getAsJsonObject().get("perc").getAsDouble() > top.get("perc").getAsDouble()) {
                    top = e.getAsJsonObject();
                }
            }
            a.body.addProperty("question_type", q.format);
            a.body.addProperty("question_text", q.json.get("text").getAsString());
            a.body.addProperty("question_fact", top == null ? 0 : top.get("perc").getAsDouble());
            a.body.addProperty("answer_text", top == null ? "" : top.get("text").getAsString());
            a.body.add("question_result", result);
            break;
        }
        return a;
    }

    private JsonObject rating(Call c) {
        Pulse p = store.pulseByRatingToken(c.param(0));
        if (p == null) {
            throw new ApiError(404, "Error", "Unknown rating.");
        }
        JsonObject body = c.json().getAsJsonObject();
        if (!body.has("value")) {
            throw ApiError.invalid("value", "The value field is required.");
        }
        int value = body.get("value").getAsInt();
        JsonObject range = p.json.has("rating") ? p.json.getAsJsonObject("rating") : new JsonObject();
        int min = range.has("min") ? range.get("min").getAsInt() : 1;
        int max = range.has("max") ? range.get("max").getAsInt() : 5;
        if (value < min || value > max) {
            throw ApiError.invalid("value", "Ratings go from " + min + " to " + max + ".");
        }
        store.ratings.computeIfAbsent(p.id, k -> new LinkedHashMap<>()).put(c.user.id, value);
        return Store.status(200, "Thanks for rating this pulse.");
    }

    private JsonObject results(Call c) {
        Pulse p = store.pulseByQuestionsToken(c.param(0));
        if (p == null) {
            throw new ApiError(404, "Error", "No results for this pulse.");
        }
        return store.resultsJson(p, c.user);
    }
}
