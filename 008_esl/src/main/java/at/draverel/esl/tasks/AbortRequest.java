package at.draverel.esl.tasks;

/**
 * This interface handles the removal of tasks with abort requests.
 */
public interface AbortRequest {
}
