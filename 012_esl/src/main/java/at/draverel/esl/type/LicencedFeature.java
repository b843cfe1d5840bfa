/*
 * Pairs a licence key, usually one of the listed constants, with an optional text value that can
 * be read back as a string, an int or a boolean. Ordering compares keys only.
 */
package at.draverel.esl.type;

public class LicencedFeature implements Comparable<LicencedFeature> {
    public static final String MODE = "mode";
    public static final String CUSTOMER_ID = "customer-id";
    public static final String SERIAL_NUMBER = "serial-number";
    public static final String LICENSE_KEY = "license-key";
    public static final String CUSTOMER = "customer";
    public static final String CUSTOMER_MAIL = "customer-mail";
    public static final String UPGRADE = "upgrade";
    public static final String INSTALLATION_LOCK = "installation-lock";
    public static final String DEVELOPMENT = "development";
    public static final String CREATED_AT = "created-at";
    public static final String ADD_ALLOWED_ACCESS_POINTS = "add-allowed-access-points";
    public static final String ADD_ALLOWED_LABELS = "add-allowed-labels";
    public static final String ADD_ALLOWED_ARTICLES = "add-allowed-articles";
    public static final String UNLOCK_COLORS = "unlock-colors";
    public static final String UNLOCK_SITE_SURVEY = "unlock-site-survey";

    private final String key;
    /**
     * Null when built with the key-only constructor; the int and boolean constructors store
     * decimal or "true"/"false" text.
     */
    private final String value;

    public LicencedFeature(String key) {
        this(key, null);
    }

    public LicencedFeature(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public LicencedFeature(String key, int value) {
        this.key = key;
        this.value = Integer.toString(value);
    }

    public LicencedFeature(String key, boolean value) {
        this.key = key;
        this.value = Boolean.toString(value);
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public boolean hasValue() {
        return value != null;
    }

    public String getString() {
        return value;
    }

    public int getInteger() throws NumberFormatException {
        // Throws NumberFormatException when the value is null or not a decimal int.
        return Integer.parseInt(value);
    }

    public boolean getBoolean() throws NumberFormatException {
        // Returns true only for "true" in any letter case, and false for null or any other text,
        // so no exception arises here.
        return Boolean.parseBoolean(value);
    }

    @Override
    public String toString() {
        // A feature without a value prints as "key=null".
        return String.format("%s=%s", key, value);
    }

    @Override
    public int compareTo(LicencedFeature other) {
        // Two features with the same key compare as 0 whatever their values, so a sorted set keeps
        // only one of them.
        return key.compareTo(other.key);
    }
}
