/*
 * Combo box editor offering TRUE and FALSE. A null entry is appended once null is allowed.
 */
package at.draverel.esl.gui.editor;

import javax.swing.JComboBox;
import javax.swing.JComponent;

public class BooleanEditor extends AbstractFormEditor<Boolean> {

	private JComboBox editorComponent = new JComboBox();

	public BooleanEditor() {
		editorComponent.addItem(Boolean.TRUE);
		editorComponent.addItem(Boolean.FALSE);
	}

	@Override
	public JComponent getEditorComponent() {
		return editorComponent;
	}

	@Override
	public Boolean getValue() {
		return (Boolean) editorComponent.getSelectedItem();
	}

	@Override
	public void setValue(Object value) {
		editorComponent.setSelectedItem(value);
	}

	@Override
	public void validate() {
		super.validate();
		// An index of -1 means nothing is selected. That is an error only when null is not
		// allowed.
		if (!canBeNull() && (editorComponent.getSelectedIndex() == -1)) {
			addError("No entry selected");
		}
	}

	@Override
	public void setCanBeNull(boolean canBeNull) {
		super.setCanBeNull(canBeNull);
		if (canBeNull) {
			// The null entry goes after TRUE and FALSE. Each call with true appends another entry.
			editorComponent.addItem(null);
		}
	}
}
