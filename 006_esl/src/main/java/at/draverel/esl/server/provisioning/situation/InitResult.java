/*
 * Outcome of an init attempt: skipped, blocked, succeeded or failed.
 */
package at.draverel.esl.server.provisioning.situation;

public enum InitResult {
	NOT_NEEDED,
	NOT_ALLOWED,
	SUCCESS,
	FAILED,
}
