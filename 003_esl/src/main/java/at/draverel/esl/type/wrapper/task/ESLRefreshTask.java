/*
 * Refresh task with no fields beyond the common task attributes; the sample targets label B1001C4A
 * with external id 4711 and LOW priority.
 */
package at.draverel.esl.type.wrapper.task;

import at.draverel.esl.updatetask.TaskPriority;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "RefreshTask")
@XmlRootElement(name = "RefreshTask")
public class ESLRefreshTask extends ESLTask {

	public static ESLRefreshTask newExample() {
		ESLRefreshTask refresh = new ESLRefreshTask();
		refresh.LabelId = "B1001C4A";
		refresh.ExternalId = 4711L;
		refresh.TaskPriority = at.draverel.esl.updatetask.TaskPriority.LOW;
		return refresh;
	}

}
