/*
 * Reset task carrying only the inherited label, priority, external id and replace flag; newExample
 * sets the label, external id 4711 and NORMAL priority, leaving ReplaceWaitingTasks null.
 */
package at.draverel.esl.type.wrapper.task;

import at.draverel.esl.updatetask.TaskPriority;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ResetTask")
@XmlRootElement(name = "ResetTask")
public class ESLResetTask extends ESLTask {

	public static ESLResetTask newExample() {
		ESLResetTask reset = new ESLResetTask();
		reset.LabelId = "B1001C4A";
		reset.ExternalId = 4711L;
		reset.TaskPriority = at.draverel.esl.updatetask.TaskPriority.NORMAL;
		return reset;
	}
}
