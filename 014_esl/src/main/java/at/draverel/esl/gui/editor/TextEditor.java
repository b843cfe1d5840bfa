package at.draverel.esl.gui.editor;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A base class to implement a TextEditor with.
 *
 */
public abstract class TextEditor<T> extends AbstractFormEditor<T> {

	private JTextField editorComponent;

	
	public TextEditor() {
		
		this(30);
	}

	
	public TextEditor(int length) {
		
		// The length is the field's column count, not a character limit.
		this(new JTextField("", length));
	}

	
	public TextEditor(JTextField textField) {
		
		editorComponent = textField;
		
		// Every insert, remove or attribute change of the document calls contentChanged, so each
		// edit is reported.
		textField.getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void removeUpdate(DocumentEvent event) {
				
				contentChanged();				
			}
			
			@Override
			public void insertUpdate(DocumentEvent event) {
				
				contentChanged();
			}
			
			@Override
			public void changedUpdate(DocumentEvent event) {
				
				contentChanged();	
			}
		});
	}

	
	@Override
	public JComponent getEditorComponent() {
		
		return editorComponent;
	}

	
	/**
	 * Sets the stored value.
	 * @param value the value
	 */
	@Override
    @SuppressWarnings("unchecked")
	public void setValue(Object value) {
		
		// Erased cast: nothing is checked here. The default setEditorValue casts to String, so
		// editors with another type override setValue.
		setEditorValue((T)value);
	}

	
	/**
	 * Gets the stored generic type value.
	 * @return the value
	 */
	@Override
	public abstract T getValue();

	
	/**
	 * Clears all settings and errors of the editor.
	 */
	public void clear() {
		
		// Null text empties the field.
		setEditorText(null);
		clearErrors();
	}


    /**
     * Sets the generic type value inside the editor.
     *
     * @param value the value
     */
    protected void setEditorValue(T value) {

        setEditorText((String)value);
    }
	
	
	/**
	 * Sets a text value inside the editor.
	 * @param text the value
	 */
	protected void setEditorText(String text) {
		
		editorComponent.setText(text);
	}

	
	/**
	 * Gets the text value inside the editor.
	 * @return the editors text value
	 */
	protected String getEditorText() {
		
		return editorComponent.getText();
	}
}
