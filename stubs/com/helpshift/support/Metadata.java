/*
 * Stand-in for the Helpshift SDK's Metadata: custom key/values and tags sent with an issue.
 */
package com.helpshift.support;

import java.util.Arrays;
import java.util.Map;

public class Metadata {
    final Map<String, Object> values;
    final String[] tags;

    public Metadata(Map<String, Object> values, String[] tags) {
        this.values = values;
        this.tags = tags;
    }

    @Override
    public String toString() {
        return values + " tags " + Arrays.toString(tags);
    }
}
