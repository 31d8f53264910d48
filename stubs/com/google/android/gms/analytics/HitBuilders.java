package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics' hit builders: each builds a hit's parameters under the
 * Measurement Protocol's names.
 */
public class HitBuilders {
    protected static class HitBuilder {
        private final Map<String, String> hit = new HashMap<>();

        HitBuilder(String hitType) {
            // Keys here are bare Measurement Protocol names such as t and ec. The Google Analytics
            // SDK's builders store them with a leading ampersand, as &t and &ec.
            hit.put("t", hitType);
        }

        void set(String name, Object value) {
            hit.put(name, String.valueOf(value));
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }

    public static class EventBuilder extends HitBuilder {
        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            set("ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            set("ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            set("el", label);
            return this;
        }

        public EventBuilder setCustomDimension(int index, String dimension) {
            set("cd" + index, dimension);
            return this;
        }
    }

    public static class ScreenViewBuilder extends HitBuilder {
        public ScreenViewBuilder() {
            super("screenview");
        }
    }

    public static class TimingBuilder extends HitBuilder {
        public TimingBuilder() {
            super("timing");
        }

        public TimingBuilder setCategory(String category) {
            set("utc", category);
            return this;
        }

        public TimingBuilder setVariable(String variable) {
            set("utv", variable);
            return this;
        }

        public TimingBuilder setValue(long milliseconds) {
            set("utt", milliseconds);
            return this;
        }
    }

    public static class ItemBuilder extends HitBuilder {
        public ItemBuilder() {
            super("item");
        }

        public ItemBuilder setTransactionId(String transactionId) {
            set("ti", transactionId);
            return this;
        }

        public ItemBuilder setName(String name) {
            set("in", name);
            return this;
        }

        public ItemBuilder setSku(String sku) {
            set("ic", sku);
            return this;
        }

        public ItemBuilder setCategory(String category) {
            set("iv", category);
            return this;
        }

        public ItemBuilder setPrice(double price) {
            set("ip", price);
            return this;
        }

        public ItemBuilder setQuantity(long quantity) {
            set("iq", quantity);
            return this;
        }

        public ItemBuilder setCurrencyCode(String currencyCode) {
            set("cu", currencyCode);
            return this;
        }
    }
}
