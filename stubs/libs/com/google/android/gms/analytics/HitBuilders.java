// Stand-in for com.google.android.gms.analytics.HitBuilders (Google Analytics, an outside service): builds
// a hit as a map of the values set on the builder.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            return new HashMap<>();
        }
    }

    public static class EventBuilder {
        private final Map<String, String> values = new HashMap<>();

        public EventBuilder setCategory(String category) {
            values.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            values.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            values.put("label", label);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(values);
        }
    }
}
