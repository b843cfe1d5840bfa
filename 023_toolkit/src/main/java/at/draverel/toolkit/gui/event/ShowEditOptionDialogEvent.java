package at.draverel.toolkit.gui.event;

import at.draverel.toolkit.gui.DisplayableOption;
import at.draverel.toolkit.tree.Path;

/**
 * This event is dispatched after a user clicked the edit button for an option
 * that has to be edited in a different way, like an Edit Box.
 */
public class ShowEditOptionDialogEvent implements Event {


	private final int fieldId;
	private final DisplayableOption option;
	private final Path optionPath;


	/**
	 * None of the arguments are checked for null. The getters return them exactly as passed.
	 */
	public ShowEditOptionDialogEvent(int fieldId, Path optionPath, DisplayableOption option) {
		super();
		this.fieldId = fieldId;
		this.optionPath = optionPath;
		this.option = option;
	}

	public int getFieldId() {
		return fieldId;
	}

 	public Path getOptionPath() {
		return optionPath;
	}

	public DisplayableOption getOption() {
		return option;
	}

}
