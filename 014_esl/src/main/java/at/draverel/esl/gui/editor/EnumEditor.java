package at.draverel.esl.gui.editor;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * Combo box editor listing each constant of the given enum in declaration order. Subclasses must
 * implement setValue, and setEditorValue selects a typed constant.
 */
public abstract class EnumEditor<E extends Enum<E>> extends AbstractFormEditor<E> {
	protected JComboBox editorComponent = new JComboBox();
	protected Class<E> enumClass;

	public EnumEditor(Class<E> enumClass) {
		this.enumClass = enumClass;
		for (E value : enumClass.getEnumConstants()) {
			editorComponent.addItem(value);
		}

	}

	@Override
	public JComponent getEditorComponent() {
		return editorComponent;
	}

	public abstract void setValue(Object value);

	@Override
	public void setCanBeNull(boolean canBeNull) {
		super.setCanBeNull(canBeNull);
		if (canBeNull) {
			// The null entry is appended after the constants, so it is the last choice.
			editorComponent.addItem(null);
		}
	}

	@Override
	public void validate() {
		super.validate();
		// An index of -1 means no selection. That is an error only when null is not allowed.
		if (!canBeNull() && editorComponent.getSelectedIndex() == -1) {
			addError("No entry selected");
		}
	}

	@Override
	public E getValue() {
		// Class.cast passes a null selection through as null.
		return enumClass.cast(editorComponent.getSelectedItem());
	}

	protected void setEditorValue(E value) {
		editorComponent.setSelectedItem(value);
	}
}
