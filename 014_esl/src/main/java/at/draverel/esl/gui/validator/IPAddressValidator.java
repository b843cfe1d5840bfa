/*
 * Accepts IPv4 or IPv6 text as judged by Bouncy Castle's IPAddress.isValid, and also rejects any
 * value that ends in a dot.
 */
package at.draverel.esl.gui.validator;

import org.bouncycastle.util.IPAddress;

public class IPAddressValidator extends TextValidator<String> {
	
	public IPAddressValidator(boolean allowEmpty) {
		super(allowEmpty);
	}

	@Override
	public void validate() {
		super.validate();
		if (getValue() == null || getValue().isEmpty()) {
			if (!isAllowEmpty()) {
				addError("Must not be empty");
			}
			return;
		}

		if (!IPAddress.isValid(getValue()) || getValue().endsWith(".")) {
			addError("Not a valid IP address");
		}
	}
}
