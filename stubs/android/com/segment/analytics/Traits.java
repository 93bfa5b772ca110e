// Stand-in for Segment's user traits, which can't be had here: a map of named values.
package com.segment.analytics;

import java.util.LinkedHashMap;

public class Traits extends LinkedHashMap<String, Object> {

    public Traits putValue(String key, Object value) {
        put(key, value);
        return this;
    }

    public Traits putName(String name) {
        return putValue("name", name);
    }

    public Traits putEmail(String email) {
        return putValue("email", email);
    }
}
