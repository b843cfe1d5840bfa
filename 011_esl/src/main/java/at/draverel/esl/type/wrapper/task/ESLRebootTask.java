/*
 * Represents a reboot request as a RebootTask element that adds nothing to the inherited task
 * attributes; only the element name sets it apart.
 */
package at.draverel.esl.type.wrapper.task;

import at.draverel.esl.updatetask.TaskPriority;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(
        name = "RebootTask"
)
@XmlRootElement(
        name = "RebootTask"
)
public class ESLRebootTask extends ESLTask {

    /**
     * Sample with the label id, external id and NORMAL priority set.
     */
    public static ESLRebootTask newExample() {
        ESLRebootTask task = new ESLRebootTask();
        task.LabelId = "B1001C4A";
        task.ExternalId = 4711L;
        task.TaskPriority = at.draverel.esl.updatetask.TaskPriority.NORMAL;
        return task;
    }
}
