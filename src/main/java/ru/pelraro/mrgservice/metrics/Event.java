/*
 * Base for events that collect parameters in a protected map. The putParam overloads for String,
 * int, float and a whole map all go through putParamInternal, which skips any entry whose key or
 * value is null. int and float values are boxed into Integer and Float.
 */
package ru.pelraro.mrgservice.metrics;

import java.util.HashMap;
import java.util.Map;

abstract class Event {

    protected final Map<String, Object> params = new HashMap<>();

    private void putParamInternal(String key, Object value) {
        if (key == null || value == null) {
            return;
        }

        params.put(key, value);
    }

    protected void putParam(String key, String value) {
        putParamInternal(key, value);
    }

    protected void putParam(String key, int value) {
        putParamInternal(key, value);
    }

    protected void putParam(String key, float value) {
        putParamInternal(key, value);
    }

    /**
     * A null map argument throws NullPointerException; null keys or values inside the map are
     * skipped one at a time.
     */
    protected void putParam(Map<String, Object> params) {
        for (Map.Entry<String, Object> param : params.entrySet()) {
            putParamInternal(param.getKey(), param.getValue());
        }
    }
}
