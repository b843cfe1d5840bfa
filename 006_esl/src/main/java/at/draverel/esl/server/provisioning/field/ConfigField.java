/*
 * A value object keyed by group number and name. The type is carried along but left out of equals
 * and hashCode, so two fields with the same group and name but different types are equal and hash
 * alike. The package-private constructor keeps creation inside this package.
 */
package at.draverel.esl.server.provisioning.field;

/**
 * A named, typed config field. Fields are equal when they belong to the same group (see
 * {@link ConfigFieldCreator}) and have the same name.
 */
public class ConfigField {

    private final int groupIdentificator;
    private final String fieldName;
    private final ConfigFieldType type;

    /**
     * fieldName must not be null, because hashCode and equals call methods on it.
     */
    ConfigField(final int groupIdentificator, final String fieldName, final ConfigFieldType type) {
        this.groupIdentificator = groupIdentificator;
        this.fieldName = fieldName;
        this.type = type;
    }

    public String getFieldName() {
        return fieldName;
    }

    public ConfigFieldType getType() {
        return type;
    }

    @Override
    public int hashCode() {
        // For example, group 2 with the name "a", whose hashCode is 97, gives 31 * 2 + 97 = 159.
        // Large values wrap around, which is harmless for a hash.
        return 31 * groupIdentificator + fieldName.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ConfigField)) {
            return false;
        }
        final ConfigField other = (ConfigField) obj;
        return groupIdentificator == other.groupIdentificator && fieldName.equals(other.fieldName);
    }

    @Override
    public String toString() {
        // The group is left out of the string, so fields with the same name in different groups
        // print the same.
        return fieldName + " (" + type + ")";
    }
}
