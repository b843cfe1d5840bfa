/*
 * Contract for form field validators: setValue, then validate, then read hasErrors or getErrors.
 */
package at.draverel.esl.gui.validator;

import java.util.List;

public interface FormValidator<T> {

	T			getValue				();
	void		setValue				(Object value);
	void		validate				();
	void		clearErrors				();
	boolean		hasErrors				();
	List<String>getErrors				();

}
