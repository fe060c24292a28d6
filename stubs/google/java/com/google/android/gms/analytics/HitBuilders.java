// Stand-in for Google Analytics' HitBuilders: builds hits as plain maps for the Tracker stand-in.
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class HitBuilders {
    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new LinkedHashMap<>();
            hit.put("hitType", "screenview");
            return hit;
        }
    }

    public static class EventBuilder {
        private String category;
        private String label;

        public EventBuilder setCategory(String category) {
            this.category = category;
            return this;
        }

        public EventBuilder setLabel(String label) {
            this.label = label;
            return this;
        }

        /**
         * A category or label that was never set still goes in as a null value; the real builder
         * keeps only the fields that were set.
         */
        public Map<String, String> build() {
            Map<String, String> hit = new LinkedHashMap<>();
            hit.put("hitType", "event");
            hit.put("category", category);
            hit.put("label", label);
            return hit;
        }
    }
}
