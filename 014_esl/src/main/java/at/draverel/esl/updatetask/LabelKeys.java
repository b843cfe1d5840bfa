package at.draverel.esl.updatetask;

import java.util.HashMap;
import java.util.Map;

/**
 * This enum class contains an entry for every known security key of a label.
 */
public enum LabelKeys {

    /**
     * The ids are 0x00, 0x01 and 0x03. There is no entry for 0x02, so fromId(2) returns null like
     * any other unknown id.
     */
    PIN(0x00, "PIN"),

    PUK(0x01, "PUK"),

    PSK(0x03, "PSK");

    /**
     * Maps keyId to its entry. KeyIds must stay unique, since a repeated id would replace the
     * earlier entry.
     */
    private static final Map<Integer, LabelKeys> labelKeys;

    static {
        labelKeys = new HashMap<>(LabelKeys.values().length);
        for (LabelKeys labelKey : LabelKeys.values()) {
            labelKeys.put(labelKey.keyId, labelKey);
        }
    }

    /**
     * Returns the {@link LabelKeys} with the given key ID.
     *
     * @param keyId The ID of the {@link LabelKeys}.
     * @return The {@link LabelKeys} that matches the given key ID or {@code null} if no enum
     * exists for the given ID.
     */
    public static LabelKeys fromId(int keyId) {
        return labelKeys.get(keyId);
    }

    private final int keyId;
    private final String keyName;

    LabelKeys(int keyId, String keyName) {
        this.keyId = keyId;
        this.keyName = keyName;
    }

    /**
     * @return The numeric ID of the security key.
     */
    public int getKeyId() {
        return keyId;
    }

    /**
     * @return The name of the security key.
     */
    public String getKeyName() {
        return keyName;
    }
}
