/*
 * Implements FormEditor with no behaviour. Values passed in are discarded, validation and clearing
 * do nothing, hasErrors is always false, and the value, error list and component are all null.
 */
package at.draverel.esl.gui.editor;

import java.util.List;

import javax.swing.JComponent;

/**
 * A Null-implementation of FormEditor.
 */
public class NullEditor implements FormEditor<String> {

    /**
     * Private, so only code inside this class can create an instance.
     */
    @SuppressWarnings("UnusedDeclaration")
    private NullEditor() {

    }

	@Override
	public String getValue() {

		return null;
	}

	@Override
	public void setValue(Object value) {

		
	}

	@Override
	public void validate() {

		
	}

	@Override
	public void clearErrors() {

		
	}

	@Override
	public boolean hasErrors() {

		return false;
	}

	@Override
	public List<String> getErrors() {

		return null;
	}

	@Override
	public JComponent getEditorComponent() {

		return null;
	}

	@Override
	public void setCanBeNull(boolean canBeNull) {

		
	}

}
