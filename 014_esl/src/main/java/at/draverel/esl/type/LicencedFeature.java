/*
 * Holds a key and value for one licence feature; the keys in use are defined as constants. The
 * value is kept as text: the int and boolean constructors turn it into a string, and the typed
 * getters parse it back. A feature built with only a key has a null value, which hasValue reports.
 */
package at.draverel.esl.type;

/**
 * Class which controls security access features
 */
public class LicencedFeature {

    public static final String MODE = "mode";
    public static final String CUSTOMER_ID = "customer-id";
    public static final String SERIAL_NUMBER = "serial-number";
    public static final String ACTIVATION_KEY = "activation-key";
    public static final String CUSTOMER = "customer";
    public static final String UPGRADE = "upgrade";
    public static final String INSTALLATION_LOCK = "installation-lock";
    public static final String ADD_ALLOWED_ACCESS_POINTS = "add-allowed-access-points";
    public static final String ADD_ALLOWED_LABELS = "add-allowed-labels";
    public static final String ADD_ALLOWED_ARTICLES = "add-allowed-articles";
    public static final String UNLOCK_COLORS = "unlock-colors";

    private final String key;
    private final String value;

    public LicencedFeature(String key) {
        this(key, (String) null);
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
        // Throws NumberFormatException for a null or non-numeric value.
        return Integer.parseInt(value);
    }

    public boolean getBoolean() throws NumberFormatException {
        // Never throws: anything other than "true", ignoring case, gives false, and so does null.
        return Boolean.parseBoolean(value);
    }

    @Override
    public String toString() {
        // A key-only feature prints as "key=null".
        return String.format("%s=%s", key, value);
    }
}
