package at.draverel.esl.core;

/**
 * Encapsulates a scheduled write operation to register or unregister a label id.
 *
 */
public class RegisterLabel {

	private final LabelId labelId;
	/**
	 * True registers the label, and false unregisters it.
	 */
	private final boolean register;
	
	public RegisterLabel(LabelId labelId, boolean register) {
		this.labelId = labelId;
		this.register = register;
	}
	
	public LabelId getLabelId() {
		return labelId;
	}
	
	public boolean isRegister() {
		return register;
	}
}
