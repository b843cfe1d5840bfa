package at.draverel.esl.gui.editor;

import at.draverel.esl.gui.validator.FormValidator;

import javax.swing.JComponent;

/**
 * Validator that also supplies the Swing component used to edit the value and a switch for
 * allowing null.
 */
public interface FormEditor<T> extends FormValidator<T> {

	JComponent getEditorComponent();

	void setCanBeNull(boolean canBeNull);

}
