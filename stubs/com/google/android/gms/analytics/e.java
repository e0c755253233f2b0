// Stand-in for Google Analytics' hit builders, as the code calls them (e, event builder e.a_2).
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class e {

    public static class a_2 {
        private final Map<String, String> hit = new LinkedHashMap<>();

        /** Category. */
        public a_2 a(String category) {
            hit.put("category", category);
            return this;
        }

        /** Action. */
        public a_2 b(String action) {
            hit.put("action", action);
            return this;
        }

        /** Label. */
        public a_2 c(String label) {
            hit.put("label", label);
            return this;
        }

        /** Build. */
        public Map<String, String> a() {
            return new LinkedHashMap<>(hit);
        }
    }
}
