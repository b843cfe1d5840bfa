package at.draverel.esl.server.provisioning.field;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holder object for config data
 *
 */
public abstract class BaseConfigHolder {

    protected HashMap<ConfigField, ConfigFieldValue> configFields;

    /**
     * The key set is fixed here, one value per field. set, get and isSet reject any other field.
     */
    protected BaseConfigHolder(final List<ConfigField> fields) {
        this.configFields = new HashMap<ConfigField, ConfigFieldValue>();
        for (final ConfigField cf : fields) {
            configFields.put(cf, new ConfigFieldValue(cf.getType()));
        }
    }

    /**
     * Copies every value, including unset ones, through set, so types are checked. The other
     * holder must know all fields of this one.
     */
    protected void transferFrom(final BaseConfigHolder other) {
        for (final Map.Entry<ConfigField, ConfigFieldValue> e : other.configFields.entrySet()) {
            set(e.getKey(), other.get(e.getKey()).getValue());
        }
    }

    /**
     * Returns the live map view, so edits to entry values change this holder. Iteration order is
     * unspecified.
     */
    public Set<Map.Entry<ConfigField, ConfigFieldValue>> getConfigFields() {
        return configFields.entrySet();
    }

    /**
     * Sets an object as value for the corresponding config field
     *
     * @param cf    The config field to set
     * @param value The current value for that config field
     */
    public void set(final ConfigField cf, final Object value) {
        // Unknown fields throw. A null value clears the field whatever its type. Subclass
        // instances of the field's class are accepted.
        final ConfigFieldValue cfv = configFields.get(cf);
        if (cfv == null) {
            throw new IllegalArgumentException("Config field is not known!");
        } else if (value == null) {
            cfv.setValue(null);
        } else if (!cf.getType().getActualClass().isInstance(value)) {
            throw new IllegalArgumentException("Provided value does not match type of config field: " + cf.toString());
        } else {
            cfv.setValue(value);
        }
    }

    public ConfigFieldValue get(final ConfigField cf) {
        final ConfigFieldValue cfv = configFields.get(cf);
        if (cfv == null) {
            throw new IllegalArgumentException("Config field is not known!");
        }
        return cfv;
    }

    /**
     * Copies all the information from the source to this holder
     *
     * @param from the source to copy the information from
     */
    public void regularOvertake(final BaseConfigHolder from) {
        // The overload is chosen by static type. Subclasses may redirect where the copied values
        // go.
        overtake(from, Collections.<ConfigField>emptyList());
    }

    /**
     * Copies all the information from the source to this holder, except for the ignored fields
     *
     * @param from          the source to copy the information from
     * @param fieldsToIgnore the fields which should remain untouched
     */
    protected void overtake(final BaseConfigHolder from, final Collection<ConfigField> fieldsToIgnore) {
        for (final Map.Entry<ConfigField, ConfigFieldValue> entry : configFields.entrySet()) {
            if (fieldsToIgnore.contains(entry.getKey())) {
                continue;
            }
            final ConfigFieldValue cfvFrom = from.get(entry.getKey());
            // Unlike transferFrom, unset source values never clear a value already present here.
            if (cfvFrom.isSet()) {
                entry.getValue().setValue(cfvFrom.getValue());
            }
            // values not set in the source leave the current value untouched
        }
    }

    /**
     * Checks if the two config holders have differing config
     *
     * @param other         the other holder to compare to
     * @param fieldsToIgnore contains the fields which should be ignored in the check
     *
     * @return true if the holders differ, false if not
     */
    public boolean isDifferentFrom(final BaseConfigHolder other, final Collection<ConfigField> fieldsToIgnore) {
        // Only this holder's fields are visited. The other holder throws if it lacks one of them.
        for (final Map.Entry<ConfigField, ConfigFieldValue> entry : configFields.entrySet()) {
            if (fieldsToIgnore.contains(entry.getKey())) {
                continue;
            }
            final ConfigFieldValue cfvOther = other.get(entry.getKey());
            if (entry.getValue().isSet()) {
                if (!entry.getValue().matches(cfvOther)) {
                    return true;
                }
            } else if (cfvOther.isSet()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param cf the config fields to check for
     *
     * @return true if the given config field is set in this holder
     */
    public boolean isSet(final ConfigField cf) {
        final ConfigFieldValue cfv = configFields.get(cf);
        if (cfv == null) {
            throw new IllegalArgumentException("Config field is not known!");
        }
        return cfv.isSet();
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("BaseConfigHolder [configFields=");
        builder.append(configFields);
        builder.append("]");
        return builder.toString();
    }

}
