/*
 * Holds a Long typed as text. setValue writes the number's decimal text, and validate parses the
 * text back into the field that getValue returns. It adds an error when the text is empty but
 * required, or is not a long.
 */
package at.draverel.esl.gui.editor;

/**
 * Used to edit long values.
 */
public class LongEditor extends TextEditor<Long> {

    /**
     * Assigned only inside validate, so getValue returns whatever the most recent validate stored,
     * or null before any validate.
     */
    private Long longValue;


    @Override
    public void setValue(Object value) {

        if (value != null) {
            setEditorText(Long.toString((Long) value));
        }

    }


    @Override
    public Long getValue() {

        return longValue;
    }


    @Override
    public void validate() {

        super.validate();

        String value = getEditorText();

        // Empty text is an error only when null is not allowed; otherwise it yields a null value.
        if (!canBeNull() && value.isEmpty()) {

            addError("Field is empty");


        } else if (value.isEmpty()) {

            longValue = null;

        } else {

            try {

                // For example "42" gives 42, while "4.2" or "12abc" throw and add the error below.
                longValue = Long.parseLong(value);
            }
            catch(NumberFormatException exc) {

                addError("Not a valid long value");
            }
        }
    }

}
