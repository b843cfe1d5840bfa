/*
 * Base for editors backed by one Swing text component. Subclasses convert between the component's
 * text and a value of type T through getEditorText() and setEditorText(). They add their own
 * checks after calling super.validate(), and every document change is passed on to
 * contentChanged().
 */
package at.draverel.esl.gui.editor;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

public abstract class TextEditor<T> extends AbstractFormEditor<T> {

    private JTextComponent editorComponent;

    /**
     * The default is a single-line field 30 columns wide.
     */
    public TextEditor() {
        this(30);
    }

    public TextEditor(int length) {
        this(new JTextField("", length));
    }

    public TextEditor(JTextComponent textField) {
        editorComponent = textField;
        // Inserts, removals and attribute changes all make the same contentChanged() call, so any
        // edit notifies, including setText from code.
        textField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void removeUpdate(DocumentEvent e) {
                contentChanged();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                contentChanged();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                contentChanged();
            }
        });
    }

    @Override
    public JComponent getEditorComponent() {
        return editorComponent;
    }

    @Override
    public void setValue(Object value) {
        // Unchecked cast: the value is passed on as T with no check here.
        setEditorValue((T) value);
    }

    @Override
    public abstract T getValue();

    public void clear() {
        setEditorText(null);
        clearErrors();
    }

    protected void setEditorValue(T value) {
        // The default conversion uses the value itself as the text; a T that is not a String makes
        // this cast throw ClassCastException.
        setEditorText((String) value);
    }

    protected void setEditorText(String text) {
        editorComponent.setText(text);
    }

    protected String getEditorText() {
        return editorComponent.getText();
    }

}
