/*
 * Callback with no arguments, signalled when a software update run has ended.
 */
package at.draverel.esl.tools.softwareupdater;

public interface SoftwareUpdateFinishedListener {
	
	void notifySoftwareUpdateFinished();

}
