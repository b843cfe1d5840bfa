/*
 * A task with an optional Extended flag on top of the ESLTask attributes. newExample sets the flag
 * to false, with low priority and sample identifiers.
 */
package at.draverel.esl.type.wrapper.task;

import at.draverel.esl.updatetask.TaskPriority;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "RefreshTask")
@XmlRootElement(name = "RefreshTask")
public class ESLRefreshTask extends ESLTask {

    /**
     * Stays null when the attribute is absent, because this class supplies no default.
     */
    @XmlAttribute
    public Boolean Extended;

    public static ESLRefreshTask newExample() {
        ESLRefreshTask eslRefreshTask = new ESLRefreshTask();

        eslRefreshTask.LabelId = "B1001C4A";
        eslRefreshTask.ExternalId = 4711L;
        eslRefreshTask.TaskPriority = at.draverel.esl.updatetask.TaskPriority.LOW;
        eslRefreshTask.Extended = false;

        return eslRefreshTask;
    }

}
