/*
 * Contract for one step of a label update: turn a set of labels into executable updates, give an
 * optional label filter, and tell whether to go on after a failure.
 */
package at.draverel.esl.tools.config.update;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.processing.SimpleESLServerProcessing;
import at.draverel.esl.tools.config.LabelFilter;
import at.draverel.esl.tools.config.wizard.ExecutableUpdate;

import java.util.Collection;

public interface LabelUpdate {

	public Collection<ExecutableUpdate> generateTasks(Collection<LabelId> labels, SimpleESLServerProcessing processing);

	public LabelFilter getLabelFilter();

	public boolean IsProceedIfFailed();
}
