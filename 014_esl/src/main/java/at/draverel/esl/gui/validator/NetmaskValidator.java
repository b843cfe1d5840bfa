/*
 * Accepts a subnet mask: a valid IP address of four dotted bytes whose bits are a run of ones
 * followed only by zeros, with at least one zero bit.
 */
package at.draverel.esl.gui.validator;

public class NetmaskValidator extends IPAddressValidator {

	public NetmaskValidator(boolean allowEmpty) {
		super(allowEmpty);
	}

	@Override
	public void validate() {
		// The IP check runs first; the mask check still adds its own message when that check
		// already failed.
		super.validate();
		validateSubnetMask();
	}

	private void validateSubnetMask() {
		if (getValue() == null || getValue().isEmpty()) {
			return;
		}

		String[] splittedMask = getValue().split("\\.");
		String[] permittedValues = { "128", "192", "224", "240", "248", "252", "254", "255", "0" };
		// check length
		if (splittedMask.length == 4) {
			// Expected bit: ones until the first mismatch, zeros afterwards.
			char permittedValue = '1';
			boolean firstOccurrence = true;
			for (String currentValue : splittedMask) {
				// check range
				boolean isValidValue = false;
				for (String currentPermittedValue : permittedValues) {
					if (currentPermittedValue.equals(currentValue)) {
						isValidValue = true;
					}
				}
				if (!isValidValue) {
					addError("Not a valid subnet mask");
					return;
				}

				// check bit template
				String currentByte = Integer.toBinaryString(Integer.valueOf(currentValue));
				for (char currentBit : currentByte.toCharArray()) {
					if (currentBit != permittedValue) {
						if (!firstOccurrence) {
							addError("Not a valid subnet mask");
							return;
						}
						permittedValue = '0'; // for next bytes: all must be zero
						firstOccurrence = false; // no further switch back to '1' allowed
					}
				}
			}

			if (permittedValue == '1') {
				addError("Not a valid subnet mask");
			}
		} else {
			addError("Not a valid subnet mask");
		}
	}
}
