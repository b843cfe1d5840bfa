/*
 * Lists the states an access point's software update can be in, each carrying the display text
 * returned by getUpdateString.
 */
package at.draverel.esl.tools.softwareupdater;

public enum SoftwareUpdate {
	
	UP_TO_DATE("AP up to date"),
	VERSION_MISMATCH("Does not match required version"),
	TO_BE_UPDATED("To be updated"),
	UNKOWN_VERSION("Version unknown"),
	SENDING_UPDATE("Sending update"),
	UPDATE_SENT("Update sent"),
	WAITING_FOR_AP("Waiting for AP to restart"),
	UPDATE_ERROR("Error sending update"),
	NO_UPDATE_SELECTED("No update selected");
	
	private final String updateString;

	SoftwareUpdate(String updateString) {
		this.updateString = updateString;
	}

	public String getUpdateString() {
		return updateString;
	}

}
