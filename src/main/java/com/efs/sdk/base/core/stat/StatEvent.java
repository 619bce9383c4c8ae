package com.efs.sdk.base.core.stat;

import org.json.JSONObject;

/**
 * One stats record: its type, subtype and tag plus the values put in.
 */
public final class StatEvent {
    public final String type;
    private final JSONObject json = new JSONObject();

    public StatEvent(String type, String subtype, String tag) {
        this.type = type;
        put("type", type);
        put("subtype", subtype);
        put("tag", tag);
    }

    public final StatEvent put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (Throwable ignore) {
        }
        return this;
    }

    @Override
    public final String toString() {
        return json.toString();
    }
}
