package at.draverel.esl.gui.editor;

import at.draverel.esl.gui.validator.HostValidator;
import at.draverel.esl.gui.validator.PortValidator;

import org.apache.commons.lang.StringUtils;

public class AddressEditor extends TextEditor<String> {

    @Override
    public String getValue() {
        return getEditorText();
    }

    @Override
    public void validate() {
        super.validate();
        // splitPreserveAllTokens keeps empty parts, so "host:" gives an empty port to check,
        // "a:b:c" gives three parts, and empty text gives zero parts.
        String[] splitted = StringUtils.splitPreserveAllTokens(getEditorText(), ":");
        if (splitted.length == 1) {
            validateHost(splitted[0]);
        } else if (splitted.length == 2) {
            validateHost(splitted[0]);
            validatePort(splitted[1]);
        } else if (canBeNull()) {
            if (StringUtils.isNotBlank(getEditorText())) {
                // Some data among this attribute
                addError("Not a valid host");
            }
        } else {
            // Invalid length of string
            addError("Not a valid host");
        }
    }

    private void validateHost(String host) {
        // We know that host cannot be null if we reach this point
        HostValidator validator = new HostValidator(canBeNull());
        validator.setValue(host);
        validator.validate();
        for (String error : validator.getErrors()) {
            addError(error);
        }
    }

    /**
     * Only reached with two parts, so the port is never missing here.
     */
    private void validatePort(String port) {
        // We know that port cannot be null if we reach this point
        PortValidator validator = new PortValidator(canBeNull());
        validator.setValue(port);
        validator.validate();
        for (String error : validator.getErrors()) {
            addError(error);
        }
    }

}
