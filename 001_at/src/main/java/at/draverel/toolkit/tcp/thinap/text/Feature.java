/*
 * Lists the features a configuration response can name, each paired with its header text. from
 * maps a text back to its constant by exact match and returns null when none matches.
 */
package at.draverel.toolkit.tcp.thinap.text;

public enum Feature {

    EMPTY_SYNC_OPTIMIZATION("Empty-Sync-Optimization"),

    JOIN_ALLOWED_FLAG("Data-Transmission-Allow-Join");

    private final String text;

    Feature(String text) {
        this.text = text;
    }

    private boolean matches(String other) {
        return text.equals(other);
    }

    public String getText() {
        return text;
    }

    static Feature from(String text) {
        Feature feature = null;
        for (Feature temp : Feature.values()) {
            if (temp.matches(text)) {
                feature = temp;
                break;
            }
        }
        return feature;
    }
}
