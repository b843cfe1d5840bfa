package at.draverel.esl.template;

/**
 * The FieldOutOfBoundsException is thrown if a nested field does not fit
 * into the defined parent field.
 */
public class FieldOutOfBoundsException extends Exception {
    /**
     * The nested field that is out of bounds.
     */
    private final Field nestedField;

    /**
     * The parent field.
     */
    private final Field parentField;

    /**
     * Both fields are kept so that callers can report which nested field failed against which
     * parent.
     */
    public FieldOutOfBoundsException(final String message, final Field nestedField, final Field parentField) {
        super(message);

        this.nestedField = nestedField;
        this.parentField = parentField;
    }

    /**
     * Gets the nested field.
     *
     * @return The nested field.
     */
    public Field getNestedField() {
        return this.nestedField;
    }

    /**
     * Gets the parent field.
     *
     * @return The parent field.
     */
    public Field getParentField() {
        return this.parentField;
    }
}
