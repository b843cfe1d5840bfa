/*
 * Accepts a value when ServiceAddress.fromString parses it; the parsed address is dropped, and a
 * MalformedURLException's message becomes the error text.
 */
package at.draverel.esl.gui.validator;

import at.draverel.esl.core.ServiceAddress;

import java.net.MalformedURLException;

public class ServiceAddressValidator extends TextValidator<String> {

	public ServiceAddressValidator(boolean allowEmpty) {
		super(allowEmpty);
	}

	@Override
	public void validate() {
		super.validate();
		if(getValue() == null || getValue().isEmpty()) {
			if(!isAllowEmpty()) {
				addError("Must not be empty");
			}
			return;
		}

		try {
			ServiceAddress.fromString(getValue());
		} catch (MalformedURLException exc) {
			addError(exc.getMessage());
		} 
	}

}
