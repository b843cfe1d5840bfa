/*
 * Marker interface with no members of its own that tags data-type update tasks.
 */
package at.draverel.esl.updatetask;

public interface DataUpdateTask extends UpdateTask {
}
