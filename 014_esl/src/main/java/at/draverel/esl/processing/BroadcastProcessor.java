/*
 * Receives each broadcast message text with the sender's host address; BroadcastListener logs any
 * exception thrown.
 */
package at.draverel.esl.processing;

public interface BroadcastProcessor {
	
	void processBroadcast(String message, String hostAddress) throws Exception;

}
