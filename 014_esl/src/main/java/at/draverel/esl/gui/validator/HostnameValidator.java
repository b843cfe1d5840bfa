/*
 * Checks hostname syntax: dot-separated labels of at most 63 characters, at most 255 in total,
 * alphanumeric at both ends of each label with '-' or '_' allowed inside, and at least one letter,
 * '-' or '_'.
 */
package at.draverel.esl.gui.validator;

public class HostnameValidator extends TextValidator<String> {

    private static final String ONE_ALPHA = "(.)*((\\p{Alpha})|[-]|[_])(.)*";
    private static final String HOST_IDENTIFIER = "((\\p{Alnum})([_]|[-]|(\\p{Alnum}))*(\\p{Alnum}))|(\\p{Alnum})";
    private static final String HOSTNAME_RULE = "(" + HOST_IDENTIFIER + ")((\\.)(" + HOST_IDENTIFIER + "))*";

    public HostnameValidator(boolean allowEmpty) {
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

        // check length of each hostname fragment
        String[] splittedHostname = getValue().split("\\.");
        // A label over 63 characters returns at once; the later checks do not return, so one value
        // can collect several messages.
        for (String hostnamePart : splittedHostname) {
            if (hostnamePart.length() > 63) {
                addError("Not a valid hostname");
                return;
            }
        }

        // check length of full hostname
        if (getValue() == null || getValue().length() > 255) {
            addError("Not a valid hostname");
        }

        // check hostname rule and if at least one char is no digit
        if (!getValue().matches(HOSTNAME_RULE) || !getValue().matches(ONE_ALPHA)) {
            addError("Not a valid hostname");
        }
    }
}
