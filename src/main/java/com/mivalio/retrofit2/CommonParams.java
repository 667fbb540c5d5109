package com.mivalio.retrofit2;

import java.util.HashMap;
import java.util.Map;

/**
 * Form fields of a request. Values are sent as their text; JSON values as their JSON text.
 */
public class CommonParams {
    private final Map<String, String> map;

    private CommonParams(Map<String, String> map) {
        this.map = map;
    }

    public Map<String, String> getMap() {
        return map;
    }

    /**
     * Collects the fields. add changes this builder and returns it, so calls may be chained or
     * not; a null value is left out, because Retrofit rejects null field values.
     */
    public static class Builder {
        private final HashMap<String, String> map = new HashMap<>();

        public Builder add(String key, Object value) {
            if (value != null) {
                map.put(key, String.valueOf(value));
            }
            return this;
        }

        public CommonParams build() {
            return new CommonParams(map);
        }
    }
}
