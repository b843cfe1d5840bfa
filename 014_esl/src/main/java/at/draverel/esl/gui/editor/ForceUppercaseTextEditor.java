/*
 * Text editor whose document filter rewrites inserted or replaced text, turning hyphens and spaces
 * into underscores and then uppercasing everything. For example, "ab-c d" becomes "AB_C_D".
 */
package at.draverel.esl.gui.editor;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

public abstract class ForceUppercaseTextEditor<T> extends TextEditor<T> {

    private class UppercaseDocumentFilter extends DocumentFilter {

        @Override
        public void insertString(FilterBypass fb, int offset, String text, AttributeSet attrs)
                throws BadLocationException {
            // Null text passes through unchanged. A replace with null text amounts to a plain
            // deletion.
            fb.insertString(offset, (text != null) ? convert(text) : null, attrs);
        }

        @Override
        public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
                throws BadLocationException {
            fb.replace(offset, length, (text != null) ? convert(text) : null, attrs);
        }

        /**
         * The character replacements run before toUpperCase. Only '-' and ' ' are mapped, and all
         * other characters are only uppercased.
         */
        private String convert(String input) {
            return input.replace('-', '_')
                    .replace(' ', '_')
                    .toUpperCase();
        }
    }

    public ForceUppercaseTextEditor() {
        setUppercaseFilter();
    }

    public ForceUppercaseTextEditor(int length) {
        super(length);
        setUppercaseFilter();
    }

    private void setUppercaseFilter() {
        DocumentFilter filter = new UppercaseDocumentFilter();
        // The filter requires the editor component to be a JTextField backed by an
        // AbstractDocument, or these casts throw.
        JTextField textField = (JTextField) getEditorComponent();
        AbstractDocument document = (AbstractDocument) textField.getDocument();
        // Both typed and programmatically set text go through this filter. Text already in the
        // document when the filter is installed is left unchanged.
        document.setDocumentFilter(filter);
    }
}
