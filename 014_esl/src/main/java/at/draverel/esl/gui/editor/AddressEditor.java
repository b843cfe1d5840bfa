/*
 * Text editor for "host" or "host:port" whose value is the raw text. It checks each part with
 * HostValidator and PortValidator and copies their messages as errors.
 */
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
        // splitPreserveAllTokens keeps empty parts. "host:" gives two parts with an empty port,
        // while "a:b:c" gives three and is rejected.
        String[] splitted = StringUtils.splitPreserveAllTokens(getEditorText(), ":");
        // Zero parts (empty text) or one part means there is no port, so the whole text is checked
        // as a host.
        if (splitted.length <= 1) {
            validateHost(getEditorText());
        } else if (splitted.length == 2) {
            validateHost(splitted[0]);
            validatePort(splitted[1]);
        } else {
            addError("Not a valid host");
        }
    }

    private void validateHost(String host) {
        HostValidator validator = new HostValidator(canBeNull());
        validator.setValue(host);
        validator.validate();
        for (String error : validator.getErrors()) {
            addError(error);
        }
    }

    private void validatePort(String port) {
        PortValidator validator = new PortValidator(canBeNull());
        validator.setValue(port);
        validator.validate();
        for (String error : validator.getErrors()) {
            addError(error);
        }
    }
}
