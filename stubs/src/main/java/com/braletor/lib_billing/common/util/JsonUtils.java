package com.braletor.lib_billing.common.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the billing framework's JSON builder (JsonUtils): toJson adds a string field and
 * returns the builder, toString gives the JSON text of the fields added so far.
 */
public class JsonUtils {

    private final JSONObject object = new JSONObject();

    public JsonUtils toJson(String key, String value) throws JSONException {
        object.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return object.toString();
    }
}
