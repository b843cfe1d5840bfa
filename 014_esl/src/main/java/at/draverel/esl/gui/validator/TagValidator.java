package at.draverel.esl.gui.validator;

public class TagValidator extends TextValidator<String> {

	/**
	 * Only uppercase ASCII letters, digits and underscore are allowed; lowercase letters fail.
	 */
	private static final String TAG_RULE = "([A-Z0-9_])*";
	
	public TagValidator(boolean allowEmpty) {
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
		
		// check length of full tag name
		if (getValue() == null || getValue().length() > 30) {
			addError("Not a valid tag (name is too long)");
		}

		// check that only permitted symbols are used
		if (!getValue().matches(TAG_RULE)) {
			addError("Not a valid tag (contains invalid symbols)");
		}
	}
}
