/*
 * Reduces any core Status to two outcomes and maps them back, so every unsuccessful status becomes
 * FAILED.
 */
package at.draverel.esl.tools.config.update;

import at.draverel.esl.core.Status;

public enum LabelUpdateStatus {
	SUCCESSFUL, FAILED;

	public static LabelUpdateStatus fromStatus(Status status) {
		if (status.isSuccessful()) {
			return SUCCESSFUL;
		} else {
			return FAILED;
		}
	}

	public boolean isSuccessful() {
		return this == SUCCESSFUL;
	}

	public Status toStatus() {
		return isSuccessful() ? Status.SUCCESSFUL : Status.FAILED;
	}
}
