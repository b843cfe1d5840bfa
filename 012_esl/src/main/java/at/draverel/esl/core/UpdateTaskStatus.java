/*
 * Lists the execution states of an update task, groups FAILED and ERROR as unsuccessful and every
 * state but WAITING as finished, and maps each state to the same-named Status constant.
 */
package at.draverel.esl.core;

/**
 * Describes all possible different execution states for update tasks.
 */
public enum UpdateTaskStatus {
	WAITING,
	SUCCESSFUL,
	CANCELED,
	FAILED,
	ERROR;
	
	public boolean isWaiting() {
		return this == WAITING;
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
	
	public boolean isUnsuccessful() {
		return this == FAILED || this == ERROR;
	}
	
	public boolean isFinished() {
		return isCanceled() || isUnsuccessful() || isSuccessful();
	}
	
	public Status toStatus() {
		if ( this == WAITING ) { 
			return Status.WAITING; 
		}
		else if ( this == SUCCESSFUL ) { 
			return Status.SUCCESSFUL;
		}
		else if ( this == CANCELED ) { 
			return Status.CANCELED; 
		}
		else if ( this == FAILED ) { 
			return Status.FAILED;
		}
		else if ( this == ERROR ) { 
			return Status.ERROR; 
		}
		else { 
			throw new RuntimeException(); 
		}
	}
}
