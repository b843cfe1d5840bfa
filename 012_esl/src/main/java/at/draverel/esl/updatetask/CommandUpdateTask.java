/*
 * Marker interface with no members of its own that tags command-type update tasks.
 */
package at.draverel.esl.updatetask;

public interface CommandUpdateTask extends UpdateTask {
}
