/*
 * Accepts a value as a host when it passes either as a hostname or as an IP address, by feeding
 * the same value to one validator of each kind. setValue and validate reach both delegates, and
 * hasErrors or getErrors should only be read after validate has run.
 */
package at.draverel.esl.gui.validator;

import java.util.ArrayList;
import java.util.List;

public class HostValidator implements FormValidator<String> {

	private final HostnameValidator hostnameValidator;
	private final IPAddressValidator ipAddressValidator;

	public HostValidator(boolean allowEmpty) {
		hostnameValidator = new HostnameValidator(allowEmpty);
		ipAddressValidator = new IPAddressValidator(allowEmpty);
	}

	@Override
	public String getValue() {
		return hostnameValidator.getValue();
	}

	@Override
	public void setValue(Object value) {
		hostnameValidator.setValue(value);
		ipAddressValidator.setValue(value);
	}

	@Override
	public void validate() {
		hostnameValidator.validate();
		ipAddressValidator.validate();
	}

	@Override
	public void clearErrors() {
		hostnameValidator.clearErrors();
		ipAddressValidator.clearErrors();
	}

	@Override
	public boolean hasErrors() {
		return hostnameValidator.hasErrors() && ipAddressValidator.hasErrors();
	}

	@Override
	public List<String> getErrors() {
		List<String> errors = new ArrayList<>();
		if(hasErrors()) {
			errors.addAll(hostnameValidator.getErrors());
			errors.addAll(ipAddressValidator.getErrors());
		}
		return errors;
	}
	
	public void printErrors() {
		hostnameValidator.printErrors();
		ipAddressValidator.printErrors();
	}
	
}
