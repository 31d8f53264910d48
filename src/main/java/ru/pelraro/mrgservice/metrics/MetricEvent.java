/*
 * Describes one metric record as a parameter map built through Builder. A builder starts with
 * value 1, level 0 and objectId 0, plus either metricId or metricCode, and accepts overrides and
 * extra non-null pairs. build() stamps eventTime from MRGS.timeUnix() and hands its map to the new
 * event. toJson copies the map into a JSONObject, and newBuilder copies an event's map into a
 * fresh builder.
 */
package ru.pelraro.mrgservice.metrics;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mrgservice.MRGS;

public final class MetricEvent {

    private static final String KEY_METRIC_ID = "metricId";
    private static final String KEY_METRIC_CODE = "metricCode";
    private static final String KEY_OBJECT_ID = "objectId";
    private static final String KEY_LEVEL = "level";
    private static final String KEY_EVENT_TIME = "eventTime";
    private static final String KEY_VALUE = "value";

    private static final int DEFAULT_VALUE = 1;
    private static final int DEFAULT_LEVEL = 0;
    private static final int DEFAULT_OBJECT_ID = 0;

    /**
     * Holds the builder's own map rather than a copy, so using the builder again after build()
     * also changes this event.
     */
    final Map<String, Object> params;

    public static Builder newEvent(int metricId) {
        return new Builder(metricId);
    }

    public static Builder newEvent(String metricCode) {
        return new Builder(metricCode);
    }

    Builder newBuilder() {
        return new Builder(this);
    }

    public JSONObject toJson() throws JSONException {
        final JSONObject json = new JSONObject();

        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // putOpt leaves out null values, so newEvent(null) stores a null metricCode that never
            // reaches the JSON.
            json.putOpt(entry.getKey(), entry.getValue());
        }

        return json;
    }

    private MetricEvent(Builder builder) {
        this.params = builder.params;
    }

    public static class Builder {

        private final Map<String, Object> params = new HashMap<>();

        private Builder() {
            params.put(KEY_VALUE, DEFAULT_VALUE);
            params.put(KEY_LEVEL, DEFAULT_LEVEL);
            params.put(KEY_OBJECT_ID, DEFAULT_OBJECT_ID);
        }

        private Builder(int metricId) {
            this();
            params.put(KEY_METRIC_ID, metricId);
        }

        private Builder(String metricCode) {
            this();
            params.put(KEY_METRIC_CODE, metricCode);
        }

        /**
         * Does not call this(), so no defaults are re-added; the copy already has them, including
         * the old eventTime until build() overwrites it.
         */
        private Builder(MetricEvent event) {
            params.putAll(event.params);
        }

        Builder putOpt(String name, Object value) {
            if (name != null && value != null) {
                params.put(name, value);
            }

            return this;
        }

        public Builder setLevel(int level) {
            params.put(KEY_LEVEL, level);

            return this;
        }

        public Builder setObjectId(int objectId) {
            params.put(KEY_OBJECT_ID, objectId);

            return this;
        }

        public Builder setValue(int value) {
            params.put(KEY_VALUE, value);

            return this;
        }

        public MetricEvent build() {
            // Overwrites eventTime on every build, so an event rebuilt through newBuilder carries
            // the current time.
            params.put(KEY_EVENT_TIME, MRGS.timeUnix());

            return new MetricEvent(this);
        }
    }

}
