/*
 * Turns a feed response into ActivityModel objects: parseList walks the "messages" array and calls
 * parse on each element. parse fills the nested Meta, Header and Action holders from their JSON
 * objects, and Body parses its own part. Parsing never throws on a missing key, because absent
 * objects are replaced with empty ones and strings are read with optString. The nested holders
 * have getters only and are filled only by parse.
 */
package com.cyralia.onepulse.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One activity feed entry, listed under "messages":
 * {"meta": {type, time}, "header": {image, text, header, reward, level, queue_position},
 * "body": {...Body}, "action": {data_token}}. Missing parts come back empty, never null, except
 * the body, which is null when absent.
 */
public class ActivityModel {

    private Meta meta;
    private Header header;
    private Body body;
    private Action action;

    public ActivityModel() {
    }

    public Meta getMeta() {
        return meta;
    }

    public Header getHeader() {
        return header;
    }

    public Body getBody() {
        return body;
    }

    public Action getAction() {
        return action;
    }

    /**
     * Works on a fresh instance and never reads this, so any ActivityModel, even an empty one, can
     * act as the parser.
     */
    public ActivityModel parse(JSONObject jsonObj) {
        if (jsonObj != null) {
            ActivityModel model = new ActivityModel();

            // optObject gives an empty JSONObject for a missing part, so each optString below
            // returns "" instead of throwing.
            JSONObject metaObj = optObject(jsonObj, "meta");
            model.meta = new Meta();
            model.meta.type = metaObj.optString("type");
            model.meta.time = metaObj.optString("time");

            JSONObject headerObj = optObject(jsonObj, "header");
            model.header = new Header();
            model.header.image = headerObj.optString("image");
            model.header.text = headerObj.optString("text");
            model.header.header = headerObj.optString("header");
            model.header.reward = headerObj.optString("reward");
            model.header.level = headerObj.optString("level");
            model.header.queuePosition = headerObj.optString("queue_position");

            // Body gets the raw optJSONObject result, which may be null.
            model.body = new Body().parse(jsonObj.optJSONObject("body"));

            JSONObject actionObj = optObject(jsonObj, "action");
            model.action = new Action();
            model.action.dataToken = actionObj.optString("data_token");

            return model;
        }
        return null;
    }

    /**
     * Returns an empty list when the response has no "messages" array.
     */
    public List<ActivityModel> parseList(JSONObject response) {
        List<ActivityModel> list = new ArrayList<>();
        // A null response and a response without "messages" both end with the empty list.
        JSONArray messages = response != null ? response.optJSONArray("messages") : null;
        if (messages != null) {
            for (int i = 0; i < messages.length(); i++) {
                // optJSONObject returns null for an element that is not an object, and parse then
                // returns null, so [obj, 5, obj] gives two models.
                ActivityModel model = parse(messages.optJSONObject(i));
                if (model != null) {
                    list.add(model);
                }
            }
        }
        return list;
    }

    /**
     * Keeps the field reads in parse free of null checks.
     */
    private static JSONObject optObject(JSONObject jsonObj, String key) {
        JSONObject obj = jsonObj.optJSONObject(key);
        return obj != null ? obj : new JSONObject();
    }

    public static class Meta {
        private String type;
        private String time;

        public String getType() {
            return type;
        }

        /**
         * "yyyy-MM-dd'T'HH:mm:ssZ", e.g. "2024-05-01T10:00:00+0000".
         */
        public String getTime() {
            return time;
        }
    }

    public static class Header {
        private String image;
        private String text;
        private String header;
        private String reward;
        private String level;
        private String queuePosition;

        public String getImage() {
            return image;
        }

        public String getText() {
            return text;
        }

        public String getHeader() {
            return header;
        }

        public String getReward() {
            return reward;
        }

        public String getLevel() {
            return level;
        }

        public String getQueuePosition() {
            return queuePosition;
        }
    }

    public static class Action {
        private String dataToken;

        public String getDataToken() {
            return dataToken;
        }
    }
}
