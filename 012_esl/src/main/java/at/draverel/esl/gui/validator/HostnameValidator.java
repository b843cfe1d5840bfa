/*
 * Runs the base text checks first, then adds a "Not a valid hostname" error when HostnameUtils
 * rejects the value, passing through whether empty input is allowed.
 */
package at.draverel.esl.gui.validator;

import at.draverel.toolkit.network.HostnameUtils;

public class HostnameValidator extends TextValidator<String> {

    public HostnameValidator(boolean emptyAllowed) {
        super(emptyAllowed);
    }

    @Override
    public void validate() {
        super.validate();
        if(!HostnameUtils.isValidHostname(getValue(), isAllowEmpty())) {
            addError("Not a valid hostname");
        }
    }

}
