/*
 * A task that adds no fields of its own; the element name ResetImageTask alone identifies it in a
 * task order. newExample fills in only the inherited ESLTask attributes.
 */
package at.draverel.esl.type.wrapper.task;

import at.draverel.esl.updatetask.TaskPriority;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ResetImageTask")
@XmlRootElement(name = "ResetImageTask")
public class ESLResetImageTask extends ESLTask {

    public static ESLResetImageTask newExample() {
        ESLResetImageTask eslResetImageTask = new ESLResetImageTask();

        eslResetImageTask.LabelId = "B1001C4A";
        eslResetImageTask.ExternalId = 4711L;
        eslResetImageTask.TaskPriority = at.draverel.esl.updatetask.TaskPriority.NORMAL;

        return eslResetImageTask;
    }

}
