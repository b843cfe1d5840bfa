package at.draverel.esl.server.provisioning.field;

import at.draverel.esl.core.WirelessChannel;

/**
 * The value of a config field. A value is set while it is not null.
 */
public class ConfigFieldValue {

    private final ConfigFieldType type;
    private Object value;

    public ConfigFieldValue(final ConfigFieldType type) {
        this.type = type;
    }

    public ConfigFieldType getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(final Object value) {
        this.value = value;
    }

    public boolean isSet() {
        return value != null;
    }

    /**
     * @return true if the other value has the same type and an equal value (two unset values match)
     */
    public boolean matches(final ConfigFieldValue other) {
        if (other == null || type != other.type) {
            return false;
        }
        return value == null ? other.value == null : value.equals(other.value);
    }

    public int getIntValue() {
        return (Integer) value;
    }

    public String getStringValue() {
        return (String) value;
    }

    public boolean getBoolValue() {
        return (Boolean) value;
    }

    public WirelessChannel getWirelessChannel() {
        return (WirelessChannel) value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
