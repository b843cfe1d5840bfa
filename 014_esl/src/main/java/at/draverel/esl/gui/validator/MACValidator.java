/*
 * Checks a MAC address written as exactly six colon-separated hex groups, each at most 255, such
 * as "00:1a:2B:3c:4D:5e".
 */
package at.draverel.esl.gui.validator;

import org.apache.commons.lang.StringUtils;

public class MACValidator extends TextValidator<String> {

    public MACValidator(boolean allowEmpty) {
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

        // Empty groups are kept, so "aa::bb:cc:dd:ee" yields six parts, one of them empty.
        String[] splittedAddress = StringUtils.splitPreserveAllTokens(getValue(), ":");
        if (splittedAddress.length != 6) {
            addError("Invalid MAC address");
            return;
        }

        for (String addressPart : splittedAddress) {
            try {
                // An empty group passes containsOnly but makes parseLong throw, which the catch
                // reports; leading zeros are allowed, so "0ff" passes while "100" (256) fails.
                if (!StringUtils.containsOnly(addressPart, "0123456789abcdefABCDEF")
                        || Long.parseLong(addressPart, 16) > 255) {
                    addError("Invalid MAC address");
                    return;
                }
            }
            catch (NumberFormatException exc) {
                addError("Invalid MAC address");
                return;
            }
        }
    }
}
