/*
 * Text editor for hex digits, built on StringEditor's empty-field rule. validate() applies the
 * length limit to the raw text, then strips CR/LF and outer whitespace and checks each remaining
 * character. getValue() strips the same way, so the returned text matches what was checked.
 */
package at.draverel.esl.gui.editor;

import javax.swing.text.JTextComponent;

import org.apache.commons.lang.StringUtils;

public class HexEditor extends StringEditor {

    /**
     * Limit on the raw text length, line breaks included; the no-arg constructor uses
     * Integer.MAX_VALUE, so there is no limit.
     */
    private final int maxLength;

    public HexEditor(JTextComponent textComponent, boolean canBeNull, int maxLength) {
        super(textComponent, canBeNull);
        this.maxLength = maxLength;
    }

    public HexEditor(boolean canBeNull, int maxLength) {
        super(canBeNull);
        this.maxLength = maxLength;
    }

    public HexEditor() {
        super(true);
        this.maxLength = Integer.MAX_VALUE;
    }

    @Override
    public void validate() {
        super.validate();
        // Hex checks are skipped once an earlier check failed, so an empty required field reports
        // only that error.
        if (!hasErrors()) {
            try {
                String value = getEditorText();
                // Length is measured before stripping, so "AB\r\n" counts as 4 characters against
                // the limit.
                if (value.length() <= maxLength) {
                    value = StringUtils.trim(value.replaceAll("\r", "").replaceAll("\n", ""));

                    for (int i = 0; i < value.length(); i++) {
                        // Each character is parsed alone in radix 16, so an inner space or a sign
                        // throws and reaches the catch below; "0AfF" passes, "0A G" fails.
                        Integer.parseInt(Character.toString(value.charAt(i)), 16);
                    }

                } else {
                    addError("Input exceeds maximum length");
                }
            } catch (NumberFormatException exc) {
                addError("Not a valid hex number");
            }
        }
    }

    @Override
    public String getValue() {
        String value = super.getValue();
        return value != null ? StringUtils.trim(value.replaceAll("\r", "").replaceAll("\n", "")) : null;
    }

}
