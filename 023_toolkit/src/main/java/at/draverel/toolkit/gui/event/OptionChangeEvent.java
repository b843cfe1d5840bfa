package at.draverel.toolkit.gui.event;

import at.draverel.toolkit.tree.Path;

/**
 * The Option Change event is fired whenever the user submits a different value for an option in the
 * option tree.
 */
public class OptionChangeEvent implements Event {


	/**
	 * The new value
	 */
	private String value;

	/**
	 * A path to the tag that was changed
	 */
	private Path optionPath;

	/**
	 * The field ID or NO_ELEMENT if the canvas is meant
	 */
	private int fieldId;

	/**
     * Creates an event telling the ESL View that a different option was changed.
	 * @param optionPath a path to the tag that was changed
	 * @param fieldId the field ID of the element that should be changed.
	 * @param value the value to assign to the option
	 */
	public OptionChangeEvent(Path optionPath, int fieldId, String value) {
		// The value may be null. ButtonEditor dispatches its getValue(), which is null when no
		// button is selected.
		this.optionPath = optionPath;
		this.fieldId = fieldId;
		this.value = value;
	}

	/**
	 * A path to the tag that was changed
	 */
	public Path getOptionPath() {
		return optionPath;
	}

	/**
	 * The field ID or NO_ELEMENT if the attribute changed is a root element's attribute
	 */
	public int getFieldId() {
		return fieldId;
	}

    /**
     * Indicates whether the root element was changed
     */
    public boolean isRootTag() {
        // -1 equals ViewState.NO_ELEMENT. ViewState.CANVAS (-2) does not count as the root tag
        // here.
        return fieldId == -1;
    }

	/**
	 * The new attribute value
	 */
	public String getValue() {
		return value;
	}

}
