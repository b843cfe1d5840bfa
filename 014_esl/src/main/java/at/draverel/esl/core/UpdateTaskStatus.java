package at.draverel.esl.core;

public enum UpdateTaskStatus {

	/** update task waits in queue and is about to be sent */
	WAITING,
	/** update task is being sent to transmitter */
	SENDING,
	/** update task was sent and transmitter sent OK */
	SUCCESSFUL,
	/** update task was deleted from queue */
	CANCELED,
	/** update task was sent, but transmitter failed to send */
	FAILED,
	/** sending update task failed */
	ERROR;
	
	public boolean isWaiting() {
		return this == WAITING;
	}
	
	public boolean isSending() {
		return this == SENDING;
	}
	
	public boolean isSuccessful() {
		return this == SUCCESSFUL;
	}
	
	public boolean isCanceled() {
		return this == CANCELED;
	}
	
	public boolean isFailed() {
		return this == FAILED;
	}
	
	public boolean isError() {
		return this == ERROR;
	}
	
	
	/**
	 * FAILED means the transmitter failed to send. ERROR means sending to the transmitter failed.
	 */
	public boolean isUnsuccessful() {
		return this == FAILED || this == ERROR;
	}
	
	/**
	 * True for every state except WAITING and SENDING.
	 */
	public boolean isFinished() {
		return isCanceled() || isUnsuccessful() || isSuccessful();
	}
	
	/**
	 * SENDING maps to Status.WAITING, so a task still being sent is reported as waiting. Any new
	 * constant reaches the exception below until it gets its own branch.
	 */
	public Status toStatus() {
		if (this == WAITING) {
			return Status.WAITING;
		} else if (this == SENDING) {
			return Status.WAITING;
		} else if (this == SUCCESSFUL) {
			return Status.SUCCESSFUL;
		} else if (this == CANCELED) {
			return Status.CANCELED;
		} else if (this == FAILED) {
			return Status.FAILED;
		} else if (this == ERROR) {
			return Status.ERROR;
		} else {
			throw new RuntimeException();
		}
	}
	
	
	
}
